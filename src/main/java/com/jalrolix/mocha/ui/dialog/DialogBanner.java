/*
 * Dialog fragment holding a close icon, banner image and progress bar, which ButterKnife fills
 * through DialogBanner_ViewBinding from views with matching ids.
 */
package com.jalrolix.mocha.ui.dialog;

import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;

import com.natcom.superapp.R;

public class DialogBanner extends DialogFragment {
    @BindView(R.id.iconClose)
    AppCompatImageView imgClose;
    @BindView(R.id.imageBanner)
    AppCompatImageView imgBanner;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
}
