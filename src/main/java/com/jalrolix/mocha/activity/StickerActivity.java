package com.jalrolix.mocha.activity;

import android.os.Bundle;

import com.natcom.superapp.R;

import app.sticker.ui.StickerPreviewFragment;
import app.sticker.ui.StickerStoreFragment;

/**
 * The sticker store, or one collection when "sticker_collection_id" is given ("update_sticker"
 * asks the collection to download its update).
 */
public class StickerActivity extends BaseSlidingFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setToolBar(findViewById(R.id.tool_bar));
        // The bar of the app's detail screens: its title and more button are the fragments'.
        setCustomViewToolBar(getLayoutInflater().inflate(R.layout.ab_detail, null));
        getToolbar().findViewById(R.id.ab_back_btn).setOnClickListener(v -> onBackPressed());
        if (savedInstanceState == null) {
            int collectionId = getIntent().getIntExtra("sticker_collection_id", 0);
            if (collectionId > 0) {
                openStickerPreview(collectionId, getIntent().getBooleanExtra("update_sticker", false), false);
            } else {
                replaceFragment(StickerStoreFragment.newInstance(0), R.id.fragment_container, false, false);
            }
        }
    }

    public void openStickerPreview(int collectionId, boolean requestUpdate, boolean addToBackStack) {
        replaceFragment(StickerPreviewFragment.newInstance(collectionId, requestUpdate),
                R.id.fragment_container, addToBackStack, addToBackStack);
    }
}
