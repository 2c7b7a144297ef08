/*
 * Holds the one view a presenter reports to, from onAttach until detachView; subclasses read it
 * with getView and use isViewAttached to check it is set.
 */
package com.jalrolix.mocha.module.netnews.base;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;
import com.jalrolix.mocha.module.newdetails.view.MvpView;

public class BasePresenter implements MvpPresenter {

    private MvpView mView;

    public BasePresenter() {
        getClass().getSimpleName();
    }

    @Override
    public void onAttach(MvpView view) {
        this.mView = view;
    }

    public MvpView getView() {
        return this.mView;
    }

    public boolean isViewAttached() {
        return this.mView != null;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    /**
     * Unchecked error whose message asks the caller to attach a view first; nothing in this class
     * throws it.
     */
    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.onAttach(MvpView) before requesting data to the Presenter");
        }
    }
}
