package com.jalrolix.mocha.module.movie.holder;

import android.widget.TextView;

/**
 * Receives a counter text (views, publish time) formatted off the main thread, for the view it
 * belongs to; id tells whether the view still shows the same film.
 */
public interface CounterUpdateListener {

    void updateCounter(TextView view, String id, String text);
}
