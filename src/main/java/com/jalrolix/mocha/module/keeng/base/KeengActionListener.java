/*
 * Button, more and play callbacks for an item position, plus loading changes;
 * BaseKeengListFragment leaves all four empty.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.view.View;

public interface KeengActionListener {
    public void onButtonClick(View view, int pos);
    public void onMoreClick(View view, int position);
    public void onPlayClick(View view, int position);
    public void onLoadingChanged(boolean loading);
}
