/*
 * Builds a single detail page from a PackageAVNO passed as a serializable argument. newInstance
 * stores the item, and onCreateView reads it back, fills the title and text fields, and wires the
 * back and register buttons.
 */
package com.jalrolix.mocha.fragment.avno;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.database.model.avno.PackageAVNO;
import com.natcom.superapp.R;

/**
 * One virtual-number package: its name, description and price, and a button that picks a contact
 * to register the package for (the contact chooser's action 46, result code 45, which makes the
 * AVNO screen refresh).
 */
public class PackageAVNODetailFragment extends Fragment {
    private static final String ARG_PACKAGE = "package";

    public static PackageAVNODetailFragment newInstance(PackageAVNO item) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PACKAGE, item);
        PackageAVNODetailFragment fragment = new PackageAVNODetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package_avno_detail, container, false);
        // requireArguments throws when no arguments were set, so this fragment must be made
        // through newInstance. The cast expects the stored value to be a PackageAVNO.
        final PackageAVNO item = (PackageAVNO) requireArguments().getSerializable(ARG_PACKAGE);
        ((TextView) view.findViewById(R.id.ab_title)).setText(item.getName());
        // Back is handed to the host activity's own back handling.
        view.findViewById(R.id.ab_back_btn).setOnClickListener(v -> requireActivity().onBackPressed());
        ((TextView) view.findViewById(R.id.tv_package_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.tv_package_desc)).setText(item.getDescription());
        ((TextView) view.findViewById(R.id.tv_package_price)).setText(item.getPrice());
        view.findViewById(R.id.btn_package_register_friend).setOnClickListener(v -> {
            Intent intent = new Intent(requireActivity(), ChooseContactActivity.class);
            intent.putExtra("action_type", 46);
            intent.putExtra("package_id", item.getId());
            intent.putExtra("msg", item.getConfirmMessage());
            // The chooser is started from the activity rather than the fragment, so the activity's
            // onActivityResult receives request code 45, not this fragment's. The package id and
            // confirmation text travel to the chooser as extras.
            requireActivity().startActivityForResult(intent, 45);
        });
        return view;
    }
}
