package com.jalrolix.mocha.module.newdetails.view;

/**
 * A news screen that a presenter reports to.
 */
public interface MvpView {
}
