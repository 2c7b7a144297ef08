/*
 * Base presenter holding its view, the loyalty API taken from the application, and a request
 * helper created for that view; execute hands an observable and callback to the helper. After
 * onDestroy the helper is disposed and the view cleared, and later execute calls are ignored.
 */
package com.jalrolix.mocha.module.loyalty.base;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.loyalty.api.ApiRequestHelper;
import com.jalrolix.mocha.module.loyalty.api.LoyaltyApi;
import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;

import io.reactivex.Observable;

public class BasePresenter<V extends BaseView> implements BasePresenter2<V> {

    private V view;
    private ApiRequestHelper requestManager;
    private final LoyaltyApi apiManager;

    public BasePresenter(V view) {
        apiManager = ApplicationController.getInstance().getLoyaltyApi();
        this.view = view;
        requestManager = ApiRequestHelper.create(view);
    }

    @Override
    public void onDestroy() {
        if (requestManager != null) {
            requestManager.dispose();
            requestManager = null;
            // The view is cleared only together with the helper, so after destruction getView
            // returns null.
            view = null;
        }
    }

    public V getView() {
        return view;
    }

    public <T> void execute(Observable<T> observable, LoyaltyCallback<T> callback) {
        // This shortcut always asks the helper to show loading and errors.
        execute(observable, true, true, callback);
    }

    public <T> void execute(Observable<T> observable, boolean showLoading, boolean showError, final LoyaltyCallback<T> callback) {
        if (requestManager == null) {
            return;
        }
        requestManager.execute(observable, showLoading, showError, callback);
    }

    protected LoyaltyApi getApiManager() {
        return apiManager;
    }
}
