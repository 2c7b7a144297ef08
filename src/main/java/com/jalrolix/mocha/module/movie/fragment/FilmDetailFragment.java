package com.jalrolix.mocha.module.movie.fragment;

import androidx.fragment.app.Fragment;

public class FilmDetailFragment extends Fragment {
}
