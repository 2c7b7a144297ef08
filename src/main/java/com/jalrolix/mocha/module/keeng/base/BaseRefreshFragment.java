package com.jalrolix.mocha.module.keeng.base;

import androidx.fragment.app.Fragment;

public class BaseRefreshFragment extends Fragment {
}
