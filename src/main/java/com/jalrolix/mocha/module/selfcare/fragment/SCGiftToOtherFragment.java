/*
 * Shows a screen where the user picks a gift from a list and sends it to a phone number.
 * onCreateView binds the views, wires the listeners and calls loadGifts. loadGifts fires two
 * requests and merges their results into giftList, which is then pushed to GiftAdapter. The
 * confirm button is enabled only while a gift is selected and the phone field is non-empty;
 * selectedGift and the text watcher track these two conditions. sendGift checks the number and
 * picks the API call from the selected gift's type, and a sticky ScanContent event received
 * between onStart and onStop can fill the phone field.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.module.selfcare.adapter.GiftAdapter;
import com.jalrolix.mocha.module.selfcare.listener.ScanContent;
import com.jalrolix.mocha.module.selfcare.model.Gift;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own pull-to-refresh listener, so onRefresh is called when the user pulls the list
 * down.
 */
public class SCGiftToOtherFragment extends BaseKeengFragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.btnBack)
    AppCompatImageView btnBack;
    @BindView(R.id.tvTitle)
    AppCompatTextView tvTitle;
    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.txt_phone_number_title)
    AppCompatTextView txtPhoneNumberTitle;
    @BindView(R.id.edt_phone)
    EditText edtPhone;
    @BindView(R.id.btn_contact)
    ImageView btnContact;
    @BindView(R.id.view_phone)
    LinearLayout viewPhone;
    @BindView(R.id.line_phone)
    View linePhone;
    @BindView(R.id.txt_list_gift_title)
    AppCompatTextView txtListGiftTitle;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btn_confirm)
    AppCompatTextView btnConfirm;
    /**
     * Set by ButterKnife.bind in initView and used in onDestroy to unbind; after that, bound
     * fields such as btnConfirm and loadingView read null.
     */
    Unbinder unbinder;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    /**
     * Holds data gifts at the front and exchange gifts at the end, whatever order the two
     * responses arrive in; onRefresh clears it before reloading.
     */
    private ArrayList<Gift> giftList = new ArrayList<>();
    /**
     * Null while nothing is selected; only the adapter's select listener sets or clears it, and
     * sendGift and the text watcher read it.
     */
    private Gift selectedGift;
    private GiftAdapter adapter;
    @BindView(R.id.loading_view)
    LoadingViewSC loadingView;
    /**
     * Shared by both requests in loadGifts: the first callback to finish only sets it, so only the
     * callback that finishes second changes the loading view.
     */
    private boolean hasLoaded = false;

    public static SCGiftToOtherFragment newInstance(Bundle bundle) {
        SCGiftToOtherFragment fragment = new SCGiftToOtherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String createTag() {
        return "SCDataPackagesFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        // The list is requested as soon as the view is built, before the fragment is started.
        loadGifts();
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_gift_to_other;
    }

    @Override
    public void onDestroy() {
        // Unbinding nulls the bound view fields, which the request callbacks check before touching
        // the UI.
        unbinder.unbind();
        super.onDestroy();
    }


    private void initView(View view) {
        unbinder = ButterKnife.bind(this, view);
        // swipeRefreshLayout belongs to the base class; it is looked up by the same id as the
        // bound refresh field.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        loadingView.setLoadingErrorListener(v -> {
        });

        // Retry runs both requests again.
        loadingView.setBtnRetryListener(v -> loadGifts());


        // The button starts disabled because no gift is selected yet.
        btnConfirm.setEnabled(false);
        btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
        adapter = new GiftAdapter(activity);
        adapter.setListener(new GiftAdapter.GiftSelectListener() {
            @Override
            public void onSelectChanged(Gift gift, boolean isSelected) {
                // Selecting a gift enables the button only if a phone number has been typed, and
                // deselecting always disables it, so both conditions stay required.
                if (isSelected) {
                    selectedGift = gift;
                    if (edtPhone.getText().length() > 0) {
                        btnConfirm.setEnabled(true);
                        btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
                    }
                } else {
                    selectedGift = null;
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
                }
            }
        });
        recyclerView.setAdapter(adapter);


        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    KeyboardHelper.hideKeyboard(activity);
                }
            }
        });

        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the select listener from the other side: with a gift already selected,
                // typing a first digit enables the button, and clearing the field disables it
                // again.
                if (editable.toString().length() > 0 && selectedGift != null) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
                }
            }
        });

    }

    @OnClick({R.id.btnBack, R.id.btn_contact, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btn_contact:
                Intent intent = new Intent(activity, ChooseContactActivity.class);
                intent.putExtra("action_type", 49);
                activity.startIntent(intent, true);
                break;
            case R.id.btn_confirm:
                sendGift();
                break;
        }
    }

    private void loadGifts() {
        // onRefresh sets isLoadingFlag, so a pull-to-refresh keeps the swipe indicator and skips
        // the full loading view.
        if (!isLoadingFlag) {
            loadingView.showLoading();
        }
        SelfCareApi api = new SelfCareApi(activity);
        // The two requests run side by side. Each callback stops the refresh indicator and checks
        // loadingView, which is null once the view has been unbound.
        api.getServicesByGroupType(response -> {
            stopRefresh();
            if (loadingView == null) return;
            if (response != null) {
                // Only error code "0" with a data list counts as success; a null response changes
                // nothing except hasLoaded.
                if ("0".equals(response.getErrorCode()) && response.getData() != null) {
                    if (response.getData().size() > 0) {
                        if (hasLoaded)
                            loadingView.hideAll();
                        ArrayList<Gift> gifts = response.getData();
                        for (int i = 0; i < gifts.size(); i++) {
                            // Each item is tagged with its source type so that sendGift later
                            // knows which API to call.
                            gifts.get(i).setType(Gift.TYPE_DATA);
                        }
                        // Data gifts are inserted at index 0 so they come first even when the
                        // exchange response arrives earlier: exchange [X1, X2] followed by data
                        // [D1] gives [D1, X1, X2].
                        giftList.addAll(0, gifts);
                        adapter.setGifts(giftList);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (hasLoaded)
                            loadingView.showNoResult();
                    }
                } else {
                    if (hasLoaded)
                        loadingView.showEmpty();
                }
            }
            hasLoaded = true;
        }, error -> {
            stopRefresh();
            if (loadingView == null) return;
            if (hasLoaded)
                loadingView.showEmpty();
            hasLoaded = true;
        });

        api.getServicesByGroupTypeXchange(response -> {
            stopRefresh();
            if (loadingView == null) return;
            if (response != null) {
                if ("0".equals(response.getErrorCode()) && response.getData() != null) {
                    if (response.getData().size() > 0) {
                        if (hasLoaded)
                            loadingView.hideAll();
                        ArrayList<Gift> gifts = response.getData();
                        for (int i = 0; i < gifts.size(); i++) {
                            gifts.get(i).setType(Gift.TYPE_XCHANGE);
                        }
                        // Exchange gifts are appended after whatever is already in the list.
                        giftList.addAll(gifts);
                        adapter.setGifts(giftList);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (hasLoaded)
                            loadingView.showNoResult();
                    }
                } else {
                    if (hasLoaded)
                        loadingView.showEmpty();
                }
            }
            hasLoaded = true;
        }, error -> {
            stopRefresh();
            if (loadingView == null) return;
            if (hasLoaded)
                loadingView.showEmpty();
            hasLoaded = true;
        });
    }

    private void sendGift() {
        String phone = edtPhone.getText().toString();
        // An invalid number shows a toast and returns before the button is changed.
        if (!SelfCareUtils.isValidPhoneNumber(phone)) {
            showFailToast(getString(R.string.sc_phone_number_not_correct_format));
            return;
        }

        // The button is disabled before the request so the gift cannot be sent twice while the
        // reply is pending.
        btnConfirm.setText(activity.getString(R.string.sc_processcing));
        btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
        btnConfirm.setEnabled(false);

        if (selectedGift == null)
            return;

        // The type set in loadGifts picks the endpoint; any type other than TYPE_DATA goes to the
        // exchange call.
        if (selectedGift.getType() == Gift.TYPE_DATA) {
            SelfCareApi api = new SelfCareApi(activity);
            api.giftDataToFriend(selectedGift.getCode(), phone, response -> {
                // A null btnConfirm means the view was unbound before the reply came, so the UI is
                // left alone.
                if (btnConfirm == null) return;
                if (response != null) {
                    if ("0".equals(response.getErrorCode())) {
                        showSuccessToast(getString(R.string.sc_send_request_successfully));
                    } else {
                        showFailToast(getString(R.string.sc_send_request_unsuccessfully));
                    }
                    // The button is restored when a non-null response or an error arrives.
                    restoreConfirmButton();
                }
            }, error -> {
                if (btnConfirm == null) return;
                // The error's own message is shown, not the fixed string used for a non-zero error
                // code.
                showFailToast(error.getMessage());
                restoreConfirmButton();
            });
        } else {
            SelfCareApi api = new SelfCareApi(activity);
            api.giftXchangeToFriend(selectedGift.getCode(), phone, response -> {
                if (btnConfirm == null) return;
                if (response != null) {
                    if ("0".equals(response.getErrorCode())) {
                        showSuccessToast(getString(R.string.sc_send_request_successfully));
                    } else {
                        showFailToast(getString(R.string.sc_send_request_unsuccessfully));
                    }
                    restoreConfirmButton();
                }
            }, error -> {
                if (btnConfirm == null) return;
                showFailToast(error.getMessage());
                restoreConfirmButton();
            });
        }
    }

    /**
     * Returns the button to its idle label, colour and enabled state after a send finishes.
     */
    private void restoreConfirmButton() {
        btnConfirm.setText(activity.getString(R.string.confirm));
        btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
        btnConfirm.setEnabled(true);
    }

    /**
     * Fills the phone field from the sticky event, then removes the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ScanContent event) {
        // Sticky delivery means an event posted before register in onStart still reaches this
        // method; removing it stops the same content from refilling the field on the next start.
        if (event != null) {
            if (!TextUtils.isEmpty(event.getContent())) {
                edtPhone.setText(event.getContent());
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Clearing giftList first keeps the reloaded gifts from being added on top of the old
        // items.
        isLoadingFlag = true;
        giftList.clear();
        loadGifts();
    }
}
