package com.jalrolix.mocha.fragment.avno;

import android.os.Bundle;

import com.jalrolix.mocha.database.model.avno.AvnoNumber;

import java.util.ArrayList;

/**
 * The number list, showing numbers already picked for the user instead of the server's
 * suggestions; a tap registers the number the same way.
 */
public class PreSelectNumberAVNOFragment extends AvnoNumberListFragment {

    public static PreSelectNumberAVNOFragment newInstance(ArrayList<AvnoNumber> numbers) {
        PreSelectNumberAVNOFragment fragment = new PreSelectNumberAVNOFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_NUMBERS, numbers);
        fragment.setArguments(args);
        return fragment;
    }
}
