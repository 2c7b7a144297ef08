/*
 * Shows one self-care data package and lets the user register or unregister it. The arguments
 * carry the package key under "DATA" and the action under "SC_ACTION_TYPE". onCreateView binds the
 * views and then calls loadPackageDetail, which fetches the details, fills the views and keeps the
 * result in packageData. The submit button only opens a confirmation dialog; onPositiveClick then
 * sends the action through submitPurchase, which posts an IntHolder on the EventBus when it
 * succeeds. The package's HTML description is rendered with its links sent to
 * DomainConfig.openWebViewWithFlag.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.listener.IntHolder;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.util.SelfCareImageUtils;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

public class SCPackageDetailFragment extends BaseKeengFragment {

    private ImageView imageView;
    private RoundedImageView coverImage;
    private TextView titleView;
    private TextView nameView;
    private TextView shortDesView;
    private TextView descriptionView;
    private LoadingViewSC loadingView;
    private TextView submitButton;
    private ImageView backButton;

    /**
     * Package key read from the "DATA" argument; it is passed unchanged to getDataPackageInfo.
     */
    private String data;
    /**
     * Stays null until a detail load succeeds, so the submit click and submitPurchase do nothing
     * before then.
     */
    private SCPackage packageData;
    /**
     * Read from "SC_ACTION_TYPE" with default 0, so missing arguments mean register; it picks the
     * button label, which dialog is shown and what happens after success.
     */
    private int actionType;

    //    0: register, 1: unregister
    private int SC_ACTION_REGISTER = 0;
    private int SC_ACTION_UNREGISTER = 1;

    public SCPackageDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_package_detail;
    }

    @Override
    public String createTag() {
        return "SCPackageDetailFragment";
    }

    private void bindViews(View view) {
        imageView = view.findViewById(R.id.imvImage);
        coverImage = view.findViewById(R.id.imvCover);
        titleView = view.findViewById(R.id.tvTitle);
        nameView = view.findViewById(R.id.tvName);
        descriptionView = view.findViewById(R.id.tvDescription);
        shortDesView = view.findViewById(R.id.tvShortDes);
        loadingView = view.findViewById(R.id.loading_view);
        submitButton = view.findViewById(R.id.btnSubmit);
        backButton = view.findViewById(R.id.btnBack);

        // The click only asks for confirmation; the request itself is sent from onPositiveClick,
        // not here.
        submitButton.setOnClickListener(v -> {
            if (packageData != null) {
                if (actionType == SC_ACTION_REGISTER) {
                    showSimpleDialog(getString(R.string.confirm), getString(R.string.sc_confirm_buy_data_pack) + " " + packageData.getName() + " ?");
                } else {
                    showFullDialog(getString(R.string.confirm), getString(R.string.sc_confirm_unregister_data_package), getString(R.string.cancel), getString(R.string.ok));
                }
            }
        });

        backButton.setOnClickListener(v -> {
            activity.onBackPressed();
        });

        // Tapping the error state reruns the whole load, including rereading the arguments.
        loadingView.setLoadingErrorListener(v -> {
            loadPackageDetail();
        });

        loadingView.setBtnRetryListener(v -> {

        });
    }

    /**
     * Sends the register or unregister call for packageData's code and actionType. The button
     * shows a processing state until a non-null reply arrives, and is then restored to the label
     * and background that match actionType.
     */
    private void submitPurchase() {
        if (packageData != null) {
            submitButton.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
            submitButton.setText(activity.getString(R.string.sc_processcing));
            new SelfCareApi(activity).doActionService(packageData.getCode(), actionType, data -> {
                // The reply can arrive after the view is destroyed; touching the views then would
                // fail, so the reply is dropped.
                if (getView() == null) return;
                if (data != null) {
                    // Only the string error code "0" counts as success; any other code, including
                    // null, shows the failure toast.
                    if ("0".equals(data.getErrorCode())) {
                        showSuccessToast(getString(R.string.sc_send_request_successfully));
                        EventBus.getDefault().post(new IntHolder(4));

                        // After an unregister, popFragmentOrFinish is called twice on the host,
                        // and the cast requires that the host is a TabSelfCareActivity. After a
                        // register, the screen stays open.
                        if (actionType == SC_ACTION_UNREGISTER) {
                            ((TabSelfCareActivity) activity).popFragmentOrFinish();
                            ((TabSelfCareActivity) activity).popFragmentOrFinish();
                        }
                    } else {
                        showFailToast(getString(R.string.sc_send_request_unsuccessfully));
                    }
                    // This label restore sits outside the success check, so it runs for both
                    // outcomes; a null reply skips it and leaves the processing state in place.
                    if (actionType == SC_ACTION_REGISTER) {
                        submitButton.setText(getString(R.string.buy));
                    } else {
                        submitButton.setText(getString(R.string.sc_unregister));
                    }
                    submitButton.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));

                }
            }, error -> {
                if (getView() == null) return;
                showFailToast(error.getMessage());
            });
        }
    }

    /**
     * Arguments are read here rather than in onCreate, so a retry from the error view reads them
     * again. With no "DATA" it returns before any request and leaves the loading state showing.
     */
    private void loadPackageDetail() {
        loadingView.showLoading();
        Bundle bundle = getArguments();
        data = bundle.getString("DATA");
        actionType = bundle.getInt("SC_ACTION_TYPE", 0);

        if (data == null) return;

        if (actionType == SC_ACTION_REGISTER) {
            submitButton.setText(getString(R.string.buy));
        } else {
            submitButton.setText(getString(R.string.sc_unregister));
        }

        new SelfCareApi(activity).getDataPackageInfo(data, response -> {
            if (getView() == null) return;
            if (response != null) {

                String errCode = response.getErrorCode();

                // Success needs both error code "0" and a non-null package. Otherwise a 401 or 403
                // status asks the user to log in again, and everything else shows the empty state.
                if ("0".equals(errCode) && response.getData() != null) {
                    loadingView.hideAll();
                    packageData = response.getData();
                    titleView.setText(packageData.getName());
                    nameView.setText(packageData.getName());
                    shortDesView.setText(packageData.getShortDes());
                    SelfCareImageUtils.loadImage(activity, imageView, packageData.getIconUrl());
                    SelfCareImageUtils.loadImage(activity, coverImage, packageData.getImgDesUrl());
                    setHtmlText(descriptionView, packageData.getFullDes());
                } else if (response.getStatus() == 401 || response.getStatus() == 403) {
                    loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                } else {
                    loadingView.showEmpty();
                }
            }
        }, error -> {
            // Failures at the network level are sorted the same way: 401 or 403 in the HTTP
            // response asks for login, and anything else, including no response at all, shows
            // empty.
            if (error != null && error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
            } else {
                loadingView.showEmpty();
            }
        });

    }

    @Override
    public void onPositiveClick() {
        // The request is sent before the base class handles the click.
        submitPurchase();
        super.onPositiveClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        bindViews(view);

        loadPackageDetail();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public static SCPackageDetailFragment newInstance(Bundle args) {
        SCPackageDetailFragment fragment = new SCPackageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses HTML into spans and replaces every URLSpan with a clickable span over the same text.
     * For example, the markup <a href="u">here</a> becomes the text "here" with a span over
     * characters 0 to 4 that opens u. LinkMovementMethod is needed, or the TextView never sends
     * taps to the spans.
     */
    public void setHtmlText(TextView textView, String part) {
        CharSequence sequence = Html.fromHtml(part);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span);
        }
        textView.setText(strBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan urlSpan) {
        // Start, end and flags must be read before removeSpan, because a span that has been
        // removed no longer has a position in the builder.
        int start = strBuilder.getSpanStart(urlSpan);
        int end = strBuilder.getSpanEnd(urlSpan);
        int flags = strBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // This call only runs for its side effect; its return value is not used, and
                // openWebViewWithFlag is called statically right after it.
                DomainConfig.getInstance(view.getContext());
                DomainConfig.openWebViewWithFlag(ApplicationController.getInstance(),
                        activity, urlSpan.getURL());
            }
        };
        strBuilder.setSpan(clickableSpan, start, end, flags);
        strBuilder.removeSpan(urlSpan);
    }
}
