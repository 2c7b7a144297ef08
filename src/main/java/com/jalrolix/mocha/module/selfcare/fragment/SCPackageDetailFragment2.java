/*
 * Shows the detail of one self-care service and lets the user register it after confirmation.
 * loadData reads the service code and icon URL from the fragment arguments, fetches the detail and
 * fills the text views. It also loads the cover through BitmapImageTarget and renders the HTML
 * description with in-app links. The submit button opens a confirmation dialog; onPositiveClick
 * then runs submitChange, which sends the stored selectedPackage with actionType and posts
 * IntHolder(4) on the default EventBus when it succeeds.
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

import com.bumptech.glide.Glide;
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

public class SCPackageDetailFragment2 extends BaseKeengFragment {
    private TextView titleView;
    private TextView nameView;
    private TextView descView;
    private TextView shortDescView;
    private ImageView image;
    /**
     * Package-private so BitmapImageTarget can resize it once the cover bitmap arrives.
     */
    RoundedImageView coverImage;
    private TextView submitButton;
    private LoadingViewSC loadingView;
    /**
     * Action code sent with the request and used afterwards to pick the button label; loadData
     * sets it to 0.
     */
    private int actionType;

    private ImageView backButton;
    /**
     * Filled only by a successful detail response; until then the submit button does nothing.
     */
    private SCPackage selectedPackage;
    private String dataCode;

    private void initViews(View rootView) {
        image = rootView.findViewById(R.id.imvImage);
        coverImage = rootView.findViewById(R.id.imvCover);
        titleView = rootView.findViewById(R.id.tvTitle);
        nameView = rootView.findViewById(R.id.tvName);
        descView = rootView.findViewById(R.id.tvDescription);
        shortDescView = rootView.findViewById(R.id.tvShortDes);

        loadingView = rootView.findViewById(R.id.loading_view);
        submitButton = rootView.findViewById(R.id.btnSubmit);
        backButton = rootView.findViewById(R.id.btnBack);

        submitButton.setOnClickListener(v -> {
            if (selectedPackage != null) {
                showSimpleDialog(getString(R.string.confirm),
                        getString(R.string.sc_do_you_want_to_change_data_package_to) + " " + selectedPackage.getName() + " ?");
            }
        });
        backButton.setOnClickListener(v -> {
            activity.onBackPressed();
        });
        loadingView.setLoadingErrorListener(v -> {
            loadData();
        });
        loadingView.setBtnRetryListener(v -> {

        });
    }

    private void submitChange() {
        if (selectedPackage != null) {
            // The button shows a processing state until a non-null response restores it.
            submitButton.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing_conner_8dp));
            submitButton.setText(activity.getString(R.string.sc_processcing));
            new SelfCareApi(activity).doActionService(selectedPackage.getCode(), actionType,
                    response -> {
                        if (getView() == null) return;
                        if (response != null) {
                            if ("0".equals(response.getErrorCode())) {
                                showSuccessToast(getString(R.string.sc_send_request_successfully));
                                EventBus.getDefault().post(new IntHolder(4));
                                // For actionType 1 the activity's popFragmentOrFinish is called
                                // twice after success.
                                if (actionType == 1) {
                                    ((TabSelfCareActivity) activity).popFragmentOrFinish();
                                    ((TabSelfCareActivity) activity).popFragmentOrFinish();
                                }
                            } else {
                                showFailToast(getString(R.string.sc_send_request_unsuccessfully));
                            }
                            // Label after the request: 0 maps to register, any other value to
                            // unregister.
                            if(actionType==0){
                                submitButton.setText(getString(R.string.register));
                            }else {
                                submitButton.setText(getString(R.string.sc_unregister));
                            }
                            submitButton.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_btn_orange_8dp));
                        }
                    }, error -> {
                        if (getView() == null) return;
                        showFailToast(error.getMessage());
                    });
        }
    }

    private void loadData() {
        loadingView.showLoading();
        // Arguments must be present; a missing "DATA" code returns early with the loading view
        // still showing and no request sent.
        Bundle b = getArguments();
        dataCode = b.getString("DATA");
        if (dataCode == null) {
            return;
        }
        // Services flagged as already registered hide the submit button.
        if (b.getBoolean("IS_REGISTERED")) {
            submitButton.setVisibility(View.GONE);
        }
        String iconUrl = b.getString("KEY_ICON");
        SelfCareImageUtils.loadImage(activity, image, iconUrl);
        // Reset to 0 on every load, so submitChange sends action 0 and relabels the button as
        // register.
        actionType = 0;
        new SelfCareApi(activity).getServiceDetail(dataCode,
                response -> {
                    if (getView() == null) return;
                    if (response != null) {
                        // Success needs error code "0" and a detail object; status 401 or 403
                        // shows the login prompt, and anything else the empty view.
                        if ("0".equals(response.getErrorCode()) && response.getData() != null) {
                            loadingView.hideAll();
                            selectedPackage = response.getData();
                            titleView.setText(selectedPackage.getName());
                            nameView.setText(selectedPackage.getName());
                            shortDescView.setText(selectedPackage.getShortDes());
                            // Glide is bound to this fragment, and the target sizes the cover from
                            // the bitmap's aspect ratio.
                            Glide.with(this).asBitmap().load(selectedPackage.getImgDesUrl()).into(new BitmapImageTarget(this));
                            setHtmlDescription(descView, selectedPackage.getFullDes());
                        } else if (response.getStatus() == 401 || response.getStatus() == 403) {
                            loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                        } else {
                            loadingView.showEmpty();
                        }
                    }
                },
                error -> {
                    // Transport errors: 401 or 403 in the network response shows the login prompt,
                    // otherwise the empty view.
                    if (error != null && error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {
                        loadingView.showEmpty();
                    }
                });
    }

    @Override
    public void onPositiveClick() {
        // submitChange runs before the base class handles the positive click.
        submitChange();
        super.onPositiveClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initViews binds the views that loadData then writes to, so the order matters.
        initViews(view);
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String createTag() {
        return "SCPackageDetailFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_service_detail;
    }

    public static SCPackageDetailFragment2 newInstance(Bundle b) {

        SCPackageDetailFragment2 fragment = new SCPackageDetailFragment2();
        fragment.setArguments(b);
        return fragment;
    }

    public void setHtmlDescription(TextView textView, String htmlDes) {

        // Html.fromHtml turns the description into styled text; a mutable copy is needed so the
        // link spans can be swapped.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(Html.fromHtml(htmlDes));

        // The search range is the full length of the parsed text, so every URLSpan is found.
        URLSpan[] urlSpans = spanTxt.getSpans(0, Html.fromHtml(htmlDes).length(), URLSpan.class);

        for (URLSpan span : urlSpans) {
            replaceUrlSpan(spanTxt, span);
        }

        textView.setText(spanTxt);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    // Replaces a plain link span with one that opens the URL inside the app.
    public void replaceUrlSpan(SpannableStringBuilder spanTxt, URLSpan span) {
        // Range and flags are read before removeSpan, after which they would no longer be
        // available, so the new span keeps the exact position and behaviour.
        int start = spanTxt.getSpanStart(span);
        int end = spanTxt.getSpanEnd(span);
        int flags = spanTxt.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                DomainConfig.getInstance(view.getContext());
                // The link's URL is opened through DomainConfig with the hosting activity instead
                // of the default URLSpan handling.
                DomainConfig.openWebViewWithFlag(ApplicationController.getInstance(), activity, span.getURL());
            }
        };
        spanTxt.setSpan(clickable, start, end, flags);
        spanTxt.removeSpan(span);
    }


}
