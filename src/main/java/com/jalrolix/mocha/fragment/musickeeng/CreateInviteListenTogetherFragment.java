package com.jalrolix.mocha.fragment.musickeeng;

import androidx.fragment.app.Fragment;

public class CreateInviteListenTogetherFragment extends Fragment {
}
