/*
 * Shows one image, taken from a local file path or a link, in the same full-screen preview layout
 * as the thread image pager, with a fixed 1/1 counter and only the back button active.
 * onCreateView binds the views and hides download and share, loadArguments reads the title and
 * sources and builds a one-entry page list, and setupAdapter hands that list to an
 * ImagePagerAdapter. Tapping the image toggles the top bar through showActionBar and
 * hideActionBar, which keep the hidden flag in step with the fade animations.
 */
package com.jalrolix.mocha.fragment.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.adapter.message.ImagePagerAdapter;
import com.jalrolix.mocha.app.ApplicationController;

import java.io.File;
import java.util.ArrayList;

public class SingleImagePreviewFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SingleImagePreviewFragment.class.getSimpleName();
    /**
     * Title shown in the top bar, plus the two possible sources of the image: a local path and a
     * link.
     */
    private String title, filePath, linkImage;
    /**
     * True while the top bar is hidden or fading out; each tap reads it to pick the next state.
     */
    private boolean hidden = false;
    private ApplicationController appController;
    private PreviewImageActivity activity;
    private ArrayList<String> imagePaths;
    private ImagePagerAdapter adapter;
    private View previewLayout, rootView;
    private TextView titleView, counterView;
    private ViewPager viewPager;
    private View backButton, downloadButton, shareButton;
    private Animation fadeInAnimation, fadeOutAnimation;

    private void updateCounter() {
        // The page list always holds exactly one entry, so the counter is fixed at 1/1 followed by
        // the image label.
        String counterText = "1/1" + " " + getResources().getString(R.string.message_image);
        counterView.setText(counterText);
    }

    private void setupAdapter() {
        updateCounter();
        if (adapter == null) {
            adapter = new ImagePagerAdapter(appController, imagePaths);
            // Zoom is on whenever a file path was given, whether or not that file is the source
            // finally shown.
            adapter.setZoomEnabled(!TextUtils.isEmpty(filePath));
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
        } else {
            adapter.setImagePaths(imagePaths);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        }
        // Each tap flips the top bar between shown and hidden.
        adapter.setOnImageClickListener(new ImagePagerAdapter.OnImageClickListener() {
            @Override
            public void onImageClick() {
                if (hidden)
                    showActionBar();
                else hideActionBar(true);
            }
        });
    }

    public static SingleImagePreviewFragment newInstance(String tile, String filePath, String linkImage) {
        SingleImagePreviewFragment fragment = new SingleImagePreviewFragment();
        Bundle args = new Bundle();
        // The first parameter is stored under the title key and shown in the top bar.
        args.putString("title", tile);
        args.putString("file_path", filePath);
        args.putString("link_image", linkImage);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupAnimationListeners() {
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                previewLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewLayout.setVisibility(View.GONE);
            }
        });
    }

    private void setupListeners() {
        // Only the back button gets a click listener, since download and share are hidden in this
        // view.
        backButton.setOnClickListener(this);
        setupAnimationListeners();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideActionBar(boolean animation) {
        Logger.debug(TAG, "hide");
        hidden = true;
        // Clearing first cancels a running fade-in; without animation the bar disappears at once.
        if (animation) {
            previewLayout.clearAnimation();
            previewLayout.startAnimation(fadeOutAnimation);
        } else {
            previewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity and appController are set only for a BaseSlidingFragmentActivity host and stay
        // null otherwise.
        if (context instanceof BaseSlidingFragmentActivity) {
            activity = (PreviewImageActivity) context;
            appController = (ApplicationController) activity.getApplication();
            activity.getResources();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_preview_image_back_btn:
                activity.onBackPressed();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_preview_image, container, false);
        activity.setFullScreen(true);
        // bindViews must run before loadArguments, which sets the title and builds the pager.
        bindViews(rootView);
        loadArguments(savedInstanceState);
        setupListeners();
        return rootView;
    }

    public void showActionBar() {
        Logger.debug(TAG, "show");
        hidden = false;
        // Clears any running fade-out; the fade-in listener shows the bar as the animation starts.
        previewLayout.clearAnimation();
        previewLayout.startAnimation(fadeInAnimation);
    }

    private void bindViews(View rootView) {
        previewLayout = rootView.findViewById(R.id.ab_preview_image);
        titleView = rootView.findViewById(R.id.ab_preview_image_title);
        counterView = rootView.findViewById(R.id.ab_preview_image_counter);
        viewPager = rootView.findViewById(R.id.preview_image_view_pager);
        backButton = rootView.findViewById(R.id.ab_preview_image_back_btn);
        downloadButton = rootView.findViewById(R.id.ab_download_btn);
        shareButton = rootView.findViewById(R.id.img_ab_share);

        // Download and share are always hidden in this single-image view.
        downloadButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        fadeInAnimation = AnimationUtils.loadAnimation(appController, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(appController, R.anim.fade_out);
        View mainLayout = rootView.findViewById(R.id.layout_preview_image);
        mainLayout.setBackgroundColor(ContextCompat.getColor(appController, R.color.black));
    }

    private void loadArguments(Bundle savedInstanceState) {
        // Arguments win over saved state, which is read only when there are no arguments.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            filePath = getArguments().getString("file_path");
            linkImage = getArguments().getString("link_image");
        } else if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            filePath = savedInstanceState.getString("file_path");
            linkImage = savedInstanceState.getString("link_image");
        }
        imagePaths = new ArrayList<>();
        // A non-empty path to an existing file is used; otherwise the link is added, even when it
        // is null, so the list always has one entry.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists())
            imagePaths.add(filePath);
        else
            imagePaths.add(linkImage);
        titleView.setText(title);
        setupAdapter();
    }
}
