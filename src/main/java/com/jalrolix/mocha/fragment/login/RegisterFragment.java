/*
 * Shows the phone-number registration form, validates the entered number and asks the server to
 * send a one-time code for it. The lifecycle sets it up in order: onAttach stores the hosting
 * LoginActivity and the result listener, and onCreateView restores arguments, binds views, loads
 * the country list and wires listeners. Continue or the keyboard's Done action runs submitNumber,
 * which parses the number against countryCode, and requestOtp then posts it. The reply handler
 * passes numberJid, countryCode and the code to RegisterResultListener for codes 200, 201 and 202,
 * and shows a dialog for any other code. countryCode and numberJid are shared state written by
 * several of these steps.
 */
package com.jalrolix.mocha.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.listener.OnViewObjectListener;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Country;
import com.jalrolix.mocha.fragment.setting.dialog.ChangeLanguageDialog;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.JsonHelper;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.ui.roundview.RoundTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be attached to a LoginActivity that also implements RegisterResultListener; onAttach throws
 * ClassCastException otherwise.
 */
public class RegisterFragment extends Fragment implements OnViewObjectListener {
    private static final String logTag = RegisterFragment.class.getSimpleName();

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.etNumber)
    EditText etNumber;
    @BindView(R.id.cbTerm)
    AppCompatCheckBox cbTerm;
    @BindView(R.id.btnContinue)
    RoundTextView btnContinue;
    @BindView(R.id.tvTryNow)
    TextView tvTryNow;
    @BindView(R.id.tvTryNowDes)
    TextView tvTryNowDes;
    @BindView(R.id.llCountryCode)
    LinearLayout llCountryCode;
    @BindView(R.id.ivFlCountry)
    ImageView ivFlCountry;
    @BindView(R.id.tvCountry)
    TextView tvCountry;
    @BindView(R.id.tv_rules)
    AppCompatTextView tvRules;
    @BindView(R.id.tv_change_language)
    AppCompatTextView tvChangeLanguage;
    @BindView(R.id.tvEnterNumber)
    AppCompatTextView tvEnterNumber;
    @BindView(R.id.tvEnterNumberDes)
    AppCompatTextView tvEnterNumberDes;

    /**
     * Holds the binding made in onCreateView; onDestroyView releases it, after which every bound
     * view field is null.
     */
    Unbinder unbinder;

    /**
     * Set in onAttach and used as the context for colors, dialogs, strings and image loading; most
     * methods here assume it is non-null.
     */
    private LoginActivity loginActivity;

    /**
     * Raw trimmed input text; it is prefilled from arguments or saved state and saved back under
     * param1.
     */
    private String phoneNumber;

    /**
     * Two-letter region code that starts at HT. Arguments, saved state or a country selection may
     * replace it, and a valid submission replaces it with the region libphonenumber assigns to the
     * parsed number.
     */
    private String countryCode = "HT";

    /**
     * Last raw server reply, only logged in onResume.
     */
    private String responseString = "";
    /**
     * Local form of the validated number, sent as username; for codes 201 and 202 it is replaced
     * by the msisdn the server returns when that value is non-empty.
     */
    private String numberJid;

    /**
     * Entry position taken from arguments and carried through saved state.
     */
    private String position = "";
    /**
     * Set true once a success code arrives.
     */
    private boolean responded;


    private Resources resources;

    private ApplicationController app;
    /**
     * Receives successful registration results; it is cleared in onDetach, so replies that arrive
     * afterwards skip the callback.
     */
    private RegisterResultListener listener;

    /**
     * Index into countries of the entry marked selected; it starts at 0, so the first
     * selectCountry call clears the first entry's flag.
     */
    private int selectedCountryIndex;
    private ArrayList<Country> countries;

    /**
     * Toggles clickability and swaps between the main and cancel colors. Returns early without a
     * host activity because the colors need its context, and does nothing once the button field is
     * null after unbinding.
     */
    private void setContinueEnabled(boolean enabled) {
        if (loginActivity == null) return;
        if (btnContinue != null) {
            btnContinue.setClickable(enabled);
            if (enabled) {
                btnContinue.setTextColor(ContextCompat.getColor(loginActivity,R.color.v5_text_7));
                btnContinue.setBackgroundColorAndPress(ContextCompat.getColor(loginActivity,R.color.v5_main_color), ContextCompat.getColor(loginActivity,R.color.v5_main_color_press));
            } else {
                btnContinue.setTextColor(ContextCompat.getColor(loginActivity,R.color.v5_text_3));
                btnContinue.setBackgroundColorAndPress(ContextCompat.getColor(loginActivity,R.color.v5_cancel), ContextCompat.getColor(loginActivity,R.color.v5_cancel));
            }
        }
    }

    private void showLoading() {
        loginActivity.showLoadingWithRes("", R.string.loading);
    }

    /**
     * Enables Continue when the trimmed input has at least one character: "  " trims to empty and
     * disables it, while " 5" enables it. Runs on every text change and on resume.
     */
    private void updateContinueState() {
        String value = etNumber.getText().toString().trim();
        if (value.length() >= 1) {
            setContinueEnabled(true);
        } else {
            setContinueEnabled(false);
        }
    }

    /**
     * Requires the terms box to be checked, then parses the trimmed input with countryCode as the
     * default region. A valid number disables Continue until the request finishes, replaces
     * countryCode with the number's own region, and is formatted as E.164 and converted to local
     * form for numberJid before requestOtp runs. An invalid number shows a dialog and changes no
     * state except phoneNumber.
     */
    private void submitNumber() {
        if (!cbTerm.isChecked()) {
            loginActivity.showInfoDialog(loginActivity.getResources().getString(R.string.note_title), loginActivity.getString(R.string.error_agree_term));
            return;
        }

        phoneNumber = etNumber.getText().toString().trim();
        PhoneNumberUtil phoneUtil = app.getPhoneUtil();
        Phonenumber.PhoneNumber phone = PhoneNumberHelper.getInstance().parsePhoneNumber(phoneUtil, phoneNumber, countryCode);
        if (PhoneNumberHelper.getInstance().isValidPhoneNumber(phoneUtil, phone)) {
            setContinueEnabled(false);
            countryCode = app.getPhoneUtil().getRegionCodeForNumber(phone);
            String e164 = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
            numberJid = PhoneNumberHelper.getInstance().toLocalNumber(e164);
            requestOtp();
            // With a current account, the region is stored on it and a view-content event is
            // logged; without one, the event is logged only when the default country is KH.
            if (ApplicationController.getInstance().getAccountManager() != null && ApplicationController.getInstance().getAccountManager().getCurrentAccount() != null) {
                ApplicationController.getInstance().getAccountManager().getCurrentAccount().setRegionCode(countryCode);
                app.logViewContent(loginActivity.getString(R.string.c_login_start));
            } else if ("KH".equalsIgnoreCase(PhoneNumberHelper.getInstance().getDefaultCountryCode(app))) {
                app.logEvent(loginActivity.getString(R.string.c_login_start));
            }
            return;
        }
        loginActivity.showInfoDialog(loginActivity.getResources().getString(R.string.note_title), loginActivity.getString(R.string.number_not_valid_register));
    }

    /**
     * Recomputes Continue's state on each edit; Done on the keyboard submits, and returning false
     * leaves the default editor action in place.
     */
    private void setupInputListeners() {
        etNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateContinueState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) submitNumber();
                return false;
            }
        });
    }

    /**
     * Loads the list before selecting because selectCountry indexes into it; this must run after
     * restoreArguments so that the restored countryCode picks the entry.
     */
    private void loadCountries() {
        countries = app.getRoomManager().getCountries();
        selectCountry(app.getRoomManager().getCountryIndex(countryCode));
    }

    /**
     * Sets the initial button state before attaching the text listener, so a prefilled number
     * starts out enabled.
     */
    private void setupListeners() {
        updateContinueState();
        setupInputListeners();
        initPlaceholder();

        tvRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the page named by the link_web string in a web view.
                DomainConfig.openWebView(ApplicationController.getInstance(), loginActivity, loginActivity.getString(R.string.link_web));
            }
        });
        tvChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ChangeLanguageDialog(loginActivity, new ChangeLanguageListener() {
                    @Override
                    public void onLanguageChanged(Context context) {
                        // After a language change the activity is recreated and the account's
                        // language is reloaded.
                        loginActivity.recreate();
                        app.getAccountManager().reloadLanguage();
                    }
                }).show();
            }
        });
    }

    /**
     * Without a connection, shows a dialog and re-enables Continue, which submitNumber had
     * disabled. Otherwise shows loading and posts the getParams fields to the
     * GEN_OTP_INTERNATIONAL URL through the shared Volley queue, tagged with logTag.
     */
    public void requestOtp() {
        if (!NetworkUtils.isConnected(app)) {
            loginActivity.showInfoDialog(null, resources.getString(R.string.error_internet_disconnect));
            setContinueEnabled(true);
            return;
        }
        String sessionUrl = DomainConfig.getInstance(loginActivity).getFileUrl(AppConstants.BookUrlKeys.GEN_OTP_INTERNATIONAL);
        loginActivity.logSelect(R.string.ga_category_register, R.string.ga_action_gen_otp, numberJid);
        Logger.d(logTag, "url: " + sessionUrl);
        loginActivity.showLoadingWithRes("", R.string.loading);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, sessionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(logTag, "response: " + response);
                // Every reply first dismisses loading and re-enables Continue. The code comes from
                // JsonHelper; msisdn is read separately and stays empty if the body is not a JSON
                // object.
                loginActivity.dismissLoadingDialog();
                setContinueEnabled(true);
                responseString = response;
                int code = JsonHelper.getResponseCode(response);
                String wsReturnedMsisdn = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    wsReturnedMsisdn = jsonObject.optString("msisdn");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Code 200 keeps numberJid as sent, while 201 and 202 also adopt the server's
                // msisdn when present. All three update the domain from the reply and report to
                // the listener if it is still attached.
                if (code == 200) {
                    responded = true;
                    DomainConfig.getInstance(loginActivity).updateDomainFromSubscription(response);
                    if (listener != null)
                        listener.onRegisterResult(numberJid, countryCode, code);
                } else if (code == 201) {
                    responded = true;
                    DomainConfig.getInstance(loginActivity).updateDomainFromSubscription(response);
                    if (!TextUtils.isEmpty(wsReturnedMsisdn))
                        numberJid = wsReturnedMsisdn;
                    if (listener != null)
                        listener.onRegisterResult(numberJid, countryCode, code);
                } else if (code == 202) {
                    responded = true;
                    DomainConfig.getInstance(loginActivity).updateDomainFromSubscription(response);
                    if (!TextUtils.isEmpty(wsReturnedMsisdn))
                        numberJid = wsReturnedMsisdn;
                    if (listener != null)
                        listener.onRegisterResult(numberJid, countryCode, code);
                } else if (code == 501 || code == 500 || code == 405 || code == 550) {
                    loginActivity.showInfoDialog(null, resources.getString(R.string.e601_error_but_undefined));
                } else if (code == 403) {
                    loginActivity.showInfoDialog(null, JsonHelper.getResponseDesc(response));
                } else {
                    loginActivity.showInfoDialog(null, resources.getString(R.string.e601_error_but_undefined));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failures re-enable Continue and show the generic error; the
                // listener is not called.
                Logger.error(logTag, "VolleyError", error);
                setContinueEnabled(true);
                loginActivity.dismissLoadingDialog();
                loginActivity.showInfoDialog(null, resources.getString(R.string.e601_error_but_undefined));
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Read when the request is sent, so it uses numberJid and countryCode as they
                // stand at that moment; device joins manufacturer, brand and model with hyphens.
                Map<String, String> params = new HashMap<>();

                params.put("username", numberJid);
                params.put("countryCode", countryCode);
                params.put("platform", "Android");
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("device", Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL);
                params.put("revision", AppConstants.REVISION);
                params.put("version", "1.0.10");
                params.put("clientType", "Android");
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(stringRequest, logTag, false);
    }

    public void selectCountry(int index) {
        // Clears the flag on the previous entry before marking the new one, which keeps a single
        // entry selected, then sets countryCode to the new entry's region code.
        countries.get(selectedCountryIndex).setSelected(false);
        selectedCountryIndex = index;

        Country country = countries.get(index);
        country.setSelected(true);
        countryCode = country.getRegionCode();

        // load image
        String flagUrl = "file:///android_asset/fl_country/" + (country.getRegionCode().toLowerCase() + ".png");
        com.bumptech.glide.Glide.with(loginActivity).load(Uri.parse(flagUrl))
                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.color.gray).circleCrop()).into(ivFlCountry);
        // The display name must contain '('. The text after the first '(' loses its last
        // character, so "France (FR)" gives "FR)" and then "FR".
        String countryName = country.getDisplayName().split("\\(")[1];
        countryName = countryName.substring(0, countryName.length() - 1);
        tvCountry.setText(countryName);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loginActivity = (LoginActivity) activity;
        app = (ApplicationController) loginActivity.getApplicationContext();
        // Sets the activity title to the upper-cased register string before caching resources and
        // the listener.
        loginActivity.setTitle(getResources().getString(R.string.register).toUpperCase());
        resources = loginActivity.getResources();
        try {
            listener = (RegisterResultListener) activity;
        } catch (ClassCastException e) {
            Logger.error(logTag, "ClassCastException", e);
            throw new ClassCastException(
                    activity.toString()
                            + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses any loading dialog the host is still showing.
        loginActivity.dismissLoadingDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: arguments are restored before initInputView prefills the field and before
        // loadCountries selects by countryCode, and views are bound before anything touches them.
        restoreArguments(savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        unbinder = ButterKnife.bind(this, v);
        initInputView(v);
        loadCountries();
        setupListeners();

        ivBack.setVisibility(View.VISIBLE);
        tvTryNow.setVisibility(View.GONE);
        tvTryNowDes.setVisibility(View.GONE);

        tvRules.setText(Html.fromHtml(loginActivity.getString(R.string.agree_term)));

        Map<String, Object> paramsLog = new HashMap<>();
        paramsLog.put("login_start_category",position);
        AppEventHelper.logEvent(app,"login_start",null);

        return v;
    }

    @Override
    public void onViewItemAction(View v, Object item, int position) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields; a second call throws from the binding.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard tied to the number field when the fragment leaves the
        // foreground.
        KeyboardHelper.hideKeyboard(etNumber, loginActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(logTag, "ResponseString: " + responseString);
        // Re-evaluates Continue from the current text.
        updateContinueState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as newInstance, plus number_jid_param. Because restoreArguments
        // prefers arguments whenever they exist, a fragment made by newInstance never reads this
        // saved state back.
        outState.putString("param1", phoneNumber);
        outState.putString("param2", countryCode);
        outState.putString("number_jid_param", numberJid);
        outState.putString("POSITION", position);
        super.onSaveInstanceState(outState);

    }

    @OnClick({R.id.ivBack, R.id.cbTerm, R.id.btnContinue, R.id.tvTryNow})
    public void onViewClicked(View view) {
        // Back delegates to the activity, Continue submits, and Try now only shows loading. The
        // terms box needs no case because submitNumber reads its checked state.
        switch (view.getId()) {
            case R.id.ivBack:
                loginActivity.onBackPressed();
                break;
            case R.id.btnContinue:
                submitNumber();
                break;
            case R.id.tvTryNow:
                showLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the country row does nothing.
     */
    @OnClick(R.id.llCountryCode)
    public void onViewClicked() {
    }

    /**
     * Receives numberJid, countryCode and the server code, which is 200, 201 or 202, after a
     * successful request.
     */
    public static interface RegisterResultListener {
        void onRegisterResult(String numberJid, String countryCode, int responseCode);
    }


    /**
     * Passed to ChangeLanguageDialog; setupListeners implements it to recreate the activity.
     */
    public static interface ChangeLanguageListener {
        public void onLanguageChanged(Context context);
    }

    /**
     * Packs the initial values into arguments. A null countryCode still leaves the HT default,
     * since getString with a default returns that default for a null value.
     */
    public static RegisterFragment newInstance(String phoneNumber, String countryCode, String position) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString("param1", phoneNumber);
        args.putString("param2", countryCode);
        args.putString("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments win whenever present, and saved state is used only without them; only saved state
     * restores numberJid. A missing or null region keeps the current countryCode, such as HT.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = getArguments().getString("param1");
            countryCode = getArguments().getString("param2", countryCode);
            position = getArguments().getString("POSITION");
        } else if (savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("param1");
            countryCode = savedInstanceState.getString("param2", countryCode);
            numberJid = savedInstanceState.getString("number_jid_param");
            position = savedInstanceState.getString("POSITION");
        }
    }

    /**
     * Prefills a non-empty number with the cursor at its end, makes taps on the root view hide the
     * keyboard, and focuses the field.
     */
    private void initInputView(View v) {
        if (phoneNumber != null && phoneNumber.length() > 0) {
            etNumber.setText(phoneNumber);
            etNumber.setSelection(phoneNumber.length());
        }
        KeyboardHelper.setupHideKeyboard(v, loginActivity);

        etNumber.requestFocus();
    }


    private void initPlaceholder() {}
}
