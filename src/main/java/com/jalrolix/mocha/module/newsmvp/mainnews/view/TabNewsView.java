/*
 * MVP view contract that adds nothing beyond the MvpView it extends.
 */
package com.jalrolix.mocha.module.newsmvp.mainnews.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;

public interface TabNewsView extends MvpView {
}
