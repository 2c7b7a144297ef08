package com.jalrolix.mocha.holder.message;

import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.superapp.R;

/**
 * A call this user made, drawn on the sending side.
 */
public class CallSendHolder extends CallHolder {

    public CallSendHolder(ApplicationController app) {
        super(app, R.layout.holder_call_send);
    }
}
