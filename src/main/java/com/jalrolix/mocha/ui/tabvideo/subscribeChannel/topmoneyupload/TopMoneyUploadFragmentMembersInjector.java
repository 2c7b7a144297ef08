/*
 * Sets the presenter field of a TopMoneyUploadFragment from outside the class; the private
 * constructor keeps the helper from being instantiated.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload;

/**
 * Fills the injected fields of TopMoneyUploadFragment.
 */
public final class TopMoneyUploadFragmentMembersInjector {

    private TopMoneyUploadFragmentMembersInjector() {
    }

    public static void injectPresenter(TopMoneyUploadFragment instance, TopMoneyUploadPresenter presenter) {
        instance.presenter = presenter;
    }
}
