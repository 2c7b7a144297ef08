/*
 * Runs a camera QR scanner and acts on the first code it reads. onQRCodeRead passes the trimmed
 * text once to handleReadQRCode, which stops the camera and picks one branch by the launch source
 * and the shape of the text. Dial-style codes are cut down to a star-separated segment and either
 * posted as a QRScanEvent or handed to the self-care screen. Texts with the listed service
 * prefixes go through sendQrRequest as a signed POST, whose decrypted JSON reply picks an error
 * dialog, a deep link, a profile, a points screen or a toast; other URLs can be opened in a web
 * view and any other text copied. Camera permission gates setupReader, and onPause and onResume
 * stop and restart the camera, reset the torch and the scanned flag, and cancel the tagged
 * request.
 */
package com.jalrolix.mocha.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.call.AccountManager2;

import c.g.b.menu.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.BaseHelper;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.listener.QRScanEvent;
import com.jalrolix.mocha.module.u_point.UpointActivity;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.ui.QRPointsOverlayView;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QRCodeActivity extends BaseSlidingFragmentActivity
        implements QRCodeReaderView.OnQRCodeReadListener, View.OnClickListener {
    private static final String TAG = QRCodeActivity.class.getSimpleName();

    private ViewGroup mainLayout;
    private ImageView backButton;
    private Button myQrCodeButton;

    private ImageView torchButton;
    private QRCodeReaderView readerView;
    private QRPointsOverlayView overlayView;

    /**
     * Torch state the user toggles; handleTorch pushes it to the reader and the icon, and onPause
     * forces it back to off.
     */
    private boolean torchOn = false;
    /**
     * Set by the first accepted read so later frames are ignored; only onPause clears it, so
     * scanning picks up again only after the screen has been paused and resumed.
     */
    private boolean scanned = false;
    /**
     * Launch source from the KEY_FROM_SOURCE extra, default 0; 1 and 2 select the dial-code
     * branches and hide the my-QR button, and a scanned code of the form *121*...# switches it to
     * 2 at read time.
     */
    private int fromSource = 0;

    private Resources resources;
    private ApplicationController app;
    private AccountManager2 account;
    private BaseHelper contactHelper;
    private Handler handler;

    /**
     * Entered once per accepted scan with non-empty, trimmed text. The branches are tried in
     * order: source 1, source 2, service-prefixed URL, any valid URL, then plain text, so a code
     * that starts with *121* and ends with # always takes the source 2 branch, even when the
     * screen was launched with source 1.
     */
    private void handleReadQRCode(String decodeText) {
        //stop read qr code
        if (readerView != null) {
            // The camera stays stopped while the dialog or request is pending; onResume restarts
            // it.
            readerView.stopCamera();
        }
        Logger.debug(TAG, "handleReadQRCode: " + decodeText);

        // The new source lasts for the rest of the activity's life, so the my-QR button stays
        // hidden and any later scan also takes the source 2 branch.
        if (decodeText.startsWith("*121*") && decodeText.endsWith("#")) {
            fromSource = 2;
            myQrCodeButton.setVisibility(View.GONE);
        }
        if(fromSource == 1) {
            // Example: "*121*12345#" splits on "*" into "", "121" and "12345#", so the third part
            // is kept and the "#" removed, giving "12345"; text without "*" is used as scanned.
            if (decodeText.contains("*")) {
                String[] split = decodeText.split("\\*");

                if (split.length > 2) {
                    decodeText = split[2];
                }
                decodeText = decodeText.replace("#", "");
            }
            // The reduced code is shown inside the qrcode_link_msg template.
            String msg = String.format(resources.getString(R.string.qrcode_link_msg), decodeText);
            ConfirmDialog dialog = new ConfirmDialog(this, false);
            dialog.setTitle(resources.getString(R.string.qr_title_dialog));
            dialog.setMessage(msg);
            dialog.setNegativeText(resources.getString(R.string.close));
            dialog.setPositiveText(resources.getString(R.string.update));
            dialog.setPayload(decodeText);
            String finalDecodeText1 = decodeText;
            dialog.setNegativeListener(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    onBackPressed();
                }
            });
            // Accepting broadcasts the code on the default EventBus for whichever screen
            // subscribes, then closes the scanner.
            dialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object result) {
                    EventBus.getDefault().post(new QRScanEvent(finalDecodeText1));
                    finish();
                }
            });
            dialog.show();
        }
        else if(fromSource == 2) {
            // Same reduction as in the source 1 branch.
            if (decodeText.contains("*")) {
                String[] split = decodeText.split("\\*");

                if (split.length > 2) {
                    decodeText = split[2];
                }
                decodeText = decodeText.replace("#", "");
            }
            ConfirmDialog dialog = new ConfirmDialog(this, false);
            dialog.setTitle(resources.getString(R.string.qr_title_dialog));
            dialog.setMessage(decodeText);
            dialog.setNegativeText(resources.getString(R.string.close));
            dialog.setPositiveText(resources.getString(R.string.update));
            dialog.setPayload(decodeText);
            String finalDecodeText2 = decodeText;
            dialog.setNegativeListener(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    onBackPressed();
                }
            });
            // Accepting hands the code to TabSelfCareActivity with TYPE 4 and the event as DATA
            // instead of broadcasting it.
            dialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object result) {
                    Intent i = new Intent(QRCodeActivity.this, TabSelfCareActivity.class);
                    i.putExtra("TYPE", 4);
                    i.putExtra("DATA", new QRScanEvent(finalDecodeText2));
                    startActivity(i);
                    finish();
                }
            });
            dialog.show();
        }
        else if (decodeText != null &&
                (decodeText.startsWith("messenger.example/api")
                        || decodeText.startsWith("http://messenger.example/api")
                        || decodeText.startsWith("http://messenger.example/user")
                        || decodeText.startsWith("https://messenger.example/user")
                        || decodeText.startsWith("https://messenger.example/api"))) {
            // The loading dialog stays up until one of the ScanCallback methods dismisses it, or
            // onPause does.
            showLoadingWithRes(null, R.string.waiting);
            // Cancelling whatever is still tagged request_qr means only the latest scan's reply
            // should reach a callback.
            VolleyRequestManager.getInstance(app).cancelPendingRequests("request_qr");
            sendQrRequest(decodeText, new ScanCallback() {
                @Override
                public void onSuccess(int type, String message, UserInfo userInfo, UpointInfo myUponinfo, UpointInfo userUpointInfo) {
                    dismissLoadingDialog();
                    if (type == 1) {
                        showErrorDialog(message);
                    } else if (type == 2) {
                        DeepLinkHandler.getInstance().handleDeepLink(QRCodeActivity.this, message);
                        finish();
                    } else if (type == 3) {
                        // The helper is created on first use and then reused.
                        if (contactHelper == null) {
                            contactHelper = new BaseHelper(QRCodeActivity.this);
                        }
                        // sendQrRequest always passes a non-null UserInfo, filled only when the
                        // reply carried userInfo.
                        if (userInfo != null) {
                            contactHelper.openUserProfile(userInfo);
                        }
                    } else if (type == 4) {
                        Intent intent = new Intent(QRCodeActivity.this, UpointActivity.class);
                        intent.putExtra("my_upoint", myUponinfo);
                        intent.putExtra("user_upoint", userUpointInfo);
                        startActivity(intent);
                    }else{
                        showToastWithDuration(message, Toast.LENGTH_LONG);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoadingDialog();
                    showErrorDialog(resources.getString(R.string.qr_err_request));
                }
            });
        } else if (URLUtil.isValidUrl(decodeText)) {
            ConfirmDialog dialog = new ConfirmDialog(this, false);
            dialog.setTitle(resources.getString(R.string.qr_title_dialog));
            dialog.setMessage(decodeText);
            dialog.setNegativeText(resources.getString(R.string.close));
            dialog.setPositiveText(resources.getString(R.string.qr_open_url));
            dialog.setPayload(decodeText);
            dialog.setNegativeListener(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    onBackPressed();
                }
            });
            dialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object result) {
                    DomainConfig.getInstance(app);
                    // The dialog result is cast to String and opened as the URL.
                    DomainConfig.openWebViewWithFlag(app, QRCodeActivity.this, (String)result);
                    finish();
                }
            });
            dialog.show();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this, false);
            dialog.setTitle(resources.getString(R.string.qr_title_dialog));
            dialog.setMessage(decodeText);
            dialog.setNegativeText(resources.getString(R.string.close));
            dialog.setPositiveText(resources.getString(R.string.copy));
            dialog.setPayload(decodeText);
            dialog.setNegativeListener(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    onBackPressed();
                }
            });
            dialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object result) {
                    // The result is copied as text, then the scanner closes.
                    TextHelper.copyToClipboard(app, (String) result);
                    onBackPressed();
                }
            });
            dialog.show();
        }
    }

    /**
     * Close-only dialog: the positive button text is null, and closing leaves the scanner.
     */
    private void showErrorDialog(String message) {
        ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setTitle(resources.getString(R.string.qr_title_dialog));
        dialog.setMessage(message);
        dialog.setNegativeText(resources.getString(R.string.close));
        dialog.setPositiveText(null);
        dialog.setNegativeListener(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    private void openMyQRCode() {
        Intent intent = new Intent(this, MyQRCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing before the reader exists; otherwise it applies torchOn to the camera and swaps
     * the icon to match.
     */
    private void handleTorch() {
        Logger.debug(TAG, "handleTorch: " + torchOn);
        if (readerView != null) {
            readerView.setTorchEnabled(torchOn);
            if (torchOn) {
                torchButton.setImageResource(R.drawable.ic_flash_on);
            } else {
                torchButton.setImageResource(R.drawable.ic_flash_off);
            }
        }
    }

    /**
     * Runs only once camera permission is held, from onCreate or after the grant. The layout is
     * attached to mainLayout, so rootView is mainLayout itself and the lookups search the inflated
     * children. Any failure while wiring or starting the camera is reported with the
     * permission-denied message and closes the screen.
     */
    private void setupReader() {
        try {
            View rootView = getLayoutInflater().inflate(R.layout.view_qr_code, mainLayout, true);
            backButton = rootView.findViewById(R.id.ab_back_btn);
            torchButton = rootView.findViewById(R.id.qr_scan_torch);
            myQrCodeButton = rootView.findViewById(R.id.btn_my_qrcode);

            readerView = rootView.findViewById(R.id.qr_scan_reader_view);
            overlayView = rootView.findViewById(R.id.qr_scan_overlay_view);

            backButton.setOnClickListener(this);
            myQrCodeButton.setOnClickListener(this);
            torchButton.setOnClickListener(this);
            readerView.setOnQRCodeReadListener(this);
            readerView.setQRDecodingEnabled(true);
            // Autofocus runs every 2000 ms.
            readerView.setAutofocusInterval(2000);
            readerView.setBackCamera();
            readerView.startCamera();

            // Brings the torch and its icon in line with torchOn, which is false on first setup.
            handleTorch();

            if(fromSource == 1 || fromSource == 2) {
                myQrCodeButton.setVisibility(View.GONE);
            } else {
                myQrCodeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
            Toast.makeText(ApplicationController.getInstance(), R.string.qr_err_camera_permission_denied, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back_btn:
                onBackPressed();
                break;
            case R.id.qr_scan_torch:
                torchOn = !torchOn;
                handleTorch();
                break;
            case R.id.btn_my_qrcode:
                // Anonymous accounts get a login prompt instead of their own code.
                if(app.getAccountManager().isAnonymous()) {
                    showLoginDialog(null);
                } else {
                    openMyQRCode();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        setStatusBarTheme(true);
        handler = new Handler();
        app = (ApplicationController) getApplicationContext();
        resources = getResources();
        mainLayout = findViewById(R.id.qr_scan_main_layout);
        // Read before setupReader so the my-QR button visibility can use it.
        fromSource = getIntent().getIntExtra("KEY_FROM_SOURCE",0);
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
            setupReader();
        } else {
            // Request code 4 must match the check in onRequestPermissionsResult.
            PermissionUtils.requestSinglePermission(this, Manifest.permission.CAMERA, 4);
        }
    }

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing turns the torch off and clears scanned so a fresh read is accepted after resume;
        // the overlay's points are cleared with it.
        torchOn = false;
        scanned = false;
        if (readerView != null) {
            handleTorch();
            overlayView.reset();
            readerView.stopCamera();
        }
        // A reply that arrives after the screen is paused is dropped, so its callback never runs;
        // its waiting dialog goes with it, and a code read after returning is looked up anew.
        VolleyRequestManager.getInstance(app).cancelPendingRequests("request_qr");
        dismissLoadingDialog();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission is checked again rather than read from grantResults; a denial shows the
        // toast and closes the screen.
        if (requestCode == 4) {
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                setupReader();
            } else {
                Toast.makeText(ApplicationController.getInstance(), R.string.qr_err_camera_permission_denied, Toast.LENGTH_LONG).show();
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // readerView is null until setupReader succeeds, so while permission is pending there is
        // nothing to restart.
        if (readerView != null) {
            readerView.startCamera();
            handleTorch();
        }
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Logger.info(TAG, "onQRCodeRead: " + text);
        // Empty reads are dropped without setting scanned.
        if (TextUtils.isEmpty(text)) return;

        if (!scanned) {
            scanned = true;
            // The overlay marks where the accepted code was found.
            overlayView.setPoints(points);
            handleReadQRCode(text.trim());
        }
    }

    /**
     * Without a valid account or a connection no request is sent and onError gets -2 at once;
     * otherwise the signed request is queued under the request_qr tag used by the cancel calls.
     */
    private void sendQrRequest(final String qrCode, ScanCallback callback) {
        // Kept in a field because getParams reads the account when the request is built for
        // sending.
        account = app.getAccountManager();
        if (!account.isValid() || !NetworkUtils.isConnected(app)) {
            callback.onError(-2);
            return;
        }

        // The endpoint is resolved from DomainConfig under the SCAN_QR_CODE key.
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.SCAN_QR_CODE);

        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The reply body is decrypted with the account token before parsing.
                        s = SecurityHelper.decrypt(s, app.getAccountManager().getToken());

                        Logger.debug(TAG, "onResponse: scan qr code: " + s);

                        // Stays -1 when parsing fails before code is read; a non-200 code is
                        // passed on unchanged.
                        int errorCode = -1;
                        try {
                            JSONObject data = new JSONObject(s);
                            errorCode = data.optInt("code");

                            if (errorCode == 200) {
                                // desc falls back to a local success message and type to -1, which
                                // the caller handles in its default toast case.
                                String localizedMessage = data.optString("desc", resources.getString(R.string.request_send_success));
                                int type = data.optInt("type", -1);

                                // Created even when userInfo is absent, so onSuccess never gets
                                // null here; the two point records stay null unless the reply has
                                // them.
                                UserInfo userinfo = new UserInfo();
                                if (data.has("userInfo")) {
                                    JSONObject userObject = data.getJSONObject("userInfo");
                                    userinfo.setMsisdn(userObject.optString("msisdn"));
                                    userinfo.setName(userObject.optString("name"));
                                    userinfo.setAvatar(userObject.optString("lavatar"));
                                    userinfo.setBirthday(userObject.optString("birthdayStr"));
                                    userinfo.setStatus(userObject.optString("status"));
                                    userinfo.setUser_type(0);
                                    userinfo.setStateMocha(1);
                                }
                                UpointInfo upointInfo = null;
                                if (data.has("myUpointInfo")) {
                                    upointInfo = new UpointInfo();
                                    JSONObject myUpointObject = data.getJSONObject("myUpointInfo");
                                    upointInfo.setMsisdn(myUpointObject.optString("msisdn"));
                                    upointInfo.setName(myUpointObject.optString("name"));
                                    upointInfo.setUpoint(myUpointObject.optString("upoint"));
                                }
                                UpointInfo userUpointInfo = null;
                                if (data.has("userUpointInfo")) {
                                    userUpointInfo = new UpointInfo();
                                    JSONObject userUpointObject = data.getJSONObject("userUpointInfo");
                                    userUpointInfo.setMsisdn(userUpointObject.optString("msisdn"));
                                    userUpointInfo.setName(userUpointObject.optString("name"));
                                    userUpointInfo.setUpoint(userUpointObject.optString("upoint"));
                                    userUpointInfo.setNote(userUpointObject.optString("balId"));
                                    userUpointInfo.setAvatar(userUpointObject.optString("lavatar"));
                                    userUpointInfo.setReason(userUpointObject.optString("birthdayStr"));
                                    userUpointInfo.setStatus(userUpointObject.optString("status"));
                                }
                                callback.onSuccess(type, localizedMessage, userinfo, upointInfo, userUpointInfo);
                            } else {
                                callback.onError(errorCode);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "Exception", e);
                            callback.onError(errorCode);
                        }
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.error(TAG, "VolleyError", volleyError);
                        // Transport failures report -1, the same as an unparsed reply.
                        callback.onError(-1);
                    }
                }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                long timestamp = TimeHelper.getCurrentTime();
                String msisdn = account.getMsisdn();
                String language = account.getLanguage();
                String country = account.getCountry();
                String token = account.getToken();

                String security = SecurityHelper.sign(app, msisdn + qrCode + language + country + token + timestamp,
                        account.getToken());

                Map<String, String> params = new HashMap<>();
                params.put("msisdn", account.getMsisdn());
                params.put("qrCode", qrCode);
                params.put("language", account.getLanguage());
                params.put("country", account.getCountry());
                params.put("timestamp", String.valueOf(timestamp));
                params.put("security", security);
                return params;
            }
        };
        // Tagged request_qr so handleReadQRCode and onPause can cancel it.
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, "request_qr", false);
    }

    /**
     * errorCode is -2 for the local account or network check, -1 for transport or parse failures,
     * and otherwise the server's own code.
     */
    public interface ScanCallback{
        void onSuccess(int type, String localizedMessage, UserInfo userInfo, UpointInfo myUponinfo, UpointInfo userUpointInfo);
        void onError(int errorCode);
    }
}
