/*
 * Routes taps on the container's location and contact option views to the listener, which gets
 * onShareLocation or onChooseContact; beyond that listener the view holds no state.
 */
package com.jalrolix.mocha.ui.chatviews;

import android.view.View;

import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.superapp.R;

/**
 * The "more" panel of the chat bar: share a location or a contact.
 */
public class MoreOptionView implements View.OnClickListener {

    public interface OnMoreOptionListener {
        void onShareLocation();

        void onChooseContact();
    }

    private final OnMoreOptionListener listener;

    public MoreOptionView(ApplicationController app, View container, OnMoreOptionListener listener) {
        this.listener = listener;
        // Both ids must exist in the container. One instance listens to both views, so onClick
        // tells them apart by id and ignores any other view.
        container.findViewById(R.id.more_option_location).setOnClickListener(this);
        container.findViewById(R.id.more_option_contact).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_option_location) {
            listener.onShareLocation();
        } else if (v.getId() == R.id.more_option_contact) {
            listener.onChooseContact();
        }
    }
}
