/*
 * Runs loyalty network calls for a screen and routes their outcomes to its BaseView and to a
 * LoyaltyCallback. execute subscribes on the IO scheduler, delivers on the Android main thread,
 * and can wrap the call in a loading indicator. It sorts LoyaltyResponse results by their code,
 * while other result types go straight to the callback. All subscriptions sit in one
 * CompositeDisposable, so dispose cancels every pending call when the screen goes away.
 */
package com.jalrolix.mocha.module.loyalty.api;

import c.g.b.menu.Logger;
import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;
import com.jalrolix.mocha.module.loyalty.base.BaseView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ApiRequestHelper {
    /**
     * Once dispose has run, RxJava disposes anything later added here at once, so the helper
     * cannot run new requests after dispose.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private BaseView view;

    /**
     * The view may be null; view calls are then skipped wherever they are null-checked.
     */
    public static ApiRequestHelper create(BaseView view) {
        ApiRequestHelper helper = new ApiRequestHelper();
        helper.setView(view);
        return helper;
    }

    private void setView(BaseView view) {
        this.view = view;
    }

    public <T> void execute(
            Observable<T> observable,
            boolean showLoadingToggle,
            boolean showErrorToggle,
            LoyaltyCallback<T> callback
    ) {
        if (showLoadingToggle) {
            if (view != null) {
                view.showLoading();
            }
        }
        disposables.add(
                observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            if (showLoadingToggle) {
                                if (view != null) {
                                    view.hideLoading();
                                }
                            }
                            if (o == null) {
                                if (showErrorToggle) {
                                    if (view != null) {
                                        view.onError();
                                    }
                                }
                            } else if (o instanceof LoyaltyResponse) {
                                LoyaltyResponse<T> result = (LoyaltyResponse<T>) o;
                                // Codes 0 and 200 count as success, and the callback receives the
                                // whole response object, not an unwrapped payload.
                                if (result.getCode() == 0 || result.getCode() == 200) {
                                    if (callback != null) {
                                        callback.onSuccess(o);
                                    }
                                } else if (result.getCode() == 401 || result.getCode() == 403) {
                                    if (view != null) {
                                        if (showErrorToggle) {
                                            view.showTokenExpired();
                                        }
                                    }
                                } else {
                                    if (showErrorToggle) {
                                        view.onError();
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(o);
                                }
                            }

                        }, e -> {
                            Logger.e("HTTP error : " , e.getMessage());
                            if (showLoadingToggle) {
                                if (view != null) {
                                    view.hideLoading();
                                }
                            }
                            // On a transport or parsing error, the callback's onError runs only
                            // when both the callback and the view are set.
                            if (callback != null) {
                                if (view != null) {
                                    callback.onError(e);
                                    if (showErrorToggle) {
                                        view.onError();
                                    }
                                }
                            }
                        }));

    }

    public void dispose() {
        // dispose cancels all pending calls; clear then empties the container.
        disposables.dispose();
        disposables.clear();
    }
}
