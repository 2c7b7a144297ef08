/*
 * MVP view contract with no methods of its own beyond MvpView.
 */
package com.jalrolix.mocha.module.newsmvp.mostnews.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;

public interface MostNewsView extends MvpView {
}
