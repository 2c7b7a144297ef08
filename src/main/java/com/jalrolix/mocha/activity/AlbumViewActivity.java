/*
 * Shows a profile's photo album in a slider fragment. The owner's name, number and image list come
 * from the intent on first creation and from saved state after recreation. They are then handed to
 * ImageSliderFragment. onSaveInstanceState writes the same three keys that restoreState reads, so
 * the slider gets the same list back after a configuration change.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import c.g.b.menu.Logger;
import app.core.base.ui.album.ImageSliderFragment;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;

import java.util.ArrayList;

public class AlbumViewActivity extends BaseSlidingFragmentActivity {
    private static String TAG = AlbumViewActivity.class.getSimpleName();
    /**
     * The empty default is always overwritten in restoreState, and becomes null if the extra or
     * saved key is missing.
     */
    private String msisdn = "";
    private ArrayList<ImageProfile> listImage;
    private String name;

    private void showAlbumFragment() {
        ImageSliderFragment imageSliderFragment = ImageSliderFragment.newInstance(name, msisdn, listImage);
        replaceFragment(imageSliderFragment, R.id.fragment_container, false, true);
    }

    private void setupToolBar() {
        LayoutInflater inflanter = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View toolbar = findViewById(R.id.tool_bar);
        setToolBar(toolbar);
        // Inflated with no parent because it is attached as the toolbar's custom view in the next
        // call.
        View actionBar = inflanter.inflate(R.layout.ab_detail, null);
        setCustomViewToolBar(actionBar);
        ImageView imgShare = (ImageView) toolbar.findViewById(R.id.ab_more_btn);
        // The more button is hidden, so back is the only toolbar action.
        imgShare.setVisibility(View.GONE);
        ImageView imgBack = (ImageView) toolbar.findViewById(R.id.ab_back_btn);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The keys here must match those written in onSaveInstanceState. A missing "list_image" entry
     * leaves listImage null.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("name");
            msisdn = savedInstanceState.getString("msisdn");
            listImage = (ArrayList<ImageProfile>) savedInstanceState.getSerializable("list_image");
        } else {
            name = getIntent().getStringExtra("name");
            msisdn = getIntent().getStringExtra("msisdn");
            listImage = (ArrayList<ImageProfile>) getIntent().getSerializableExtra("list_image");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, " onCreate ... ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        ApplicationController.getInstance().logViewContent(TAG);
        setupToolBar();
        // Must run before showAlbumFragment, which builds the fragment from these fields. Every
        // creation, recreation included, replaces the container's fragment with a new one.
        restoreState(savedInstanceState);
        showAlbumFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", name);
        outState.putString("msisdn", msisdn);
        outState.putSerializable("list_image", listImage);
    }
}
