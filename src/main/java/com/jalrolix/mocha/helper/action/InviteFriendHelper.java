/*
 * Sends invitations and campaign requests for the signed-in user. showInviteDialog confirms one
 * number and hands it to sendInviteSms, which passes the work to MovieApi. requestInviteToRoom and
 * requestDeepLinkCampaign each POST a signed form, show a loading dialog while waiting, and report
 * the result through their own callback interface. The singleton keeps resources, the phone book
 * and the account manager in fields that are filled lazily from the application passed in.
 */
package com.jalrolix.mocha.helper.action;

import android.content.res.Resources;
import android.widget.Toast;

import app.call.AccountManager2;
import app.call.PhoneBook;
import app.movie.api.MovieApi;

import c.g.b.menu.Logger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.StringRequest;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class helper for action invite button
 *
 */
public class InviteFriendHelper {
    private static final String TAG = "InviteFriendHelper";
    /**
     * Singleton built without arguments. The fields below stay null until a method receives an
     * ApplicationController.
     */
    private static InviteFriendHelper instance;

    /**
     * Shared by all methods. showInviteDialog always overwrites it, while the request methods set
     * it only if it is still null.
     */
    private Resources resources;
    private PhoneBook phoneBook;
    /**
     * Must be set before a request's getParams runs. Both request methods assign it before
     * queuing.
     */
    private AccountManager2 accountBusiness;

    public static synchronized InviteFriendHelper getInstance() {
        if (instance == null) {
            instance = new InviteFriendHelper();
        }
        return instance;
    }

    private InviteFriendHelper() {

    }

    /**
     * Asks whether to invite the named person. On OK, the number comes back from the dialog
     * payload as a one-item list and goes to sendInviteSms with fromSMS unchanged.
     */
    public void showInviteDialog(final ApplicationController application,
                                 final BaseSlidingFragmentActivity context,
                                 String name,
                                 String phoneNumber,
                                 boolean fromSMS) {
        resources = application.getResources();
        String title = resources.getString(R.string.note_title);
        // The recommend_invite_friend string must hold one format slot, which receives name.
        String msg = String.format(resources.getString(R.string.recommend_invite_friend), name);
        ConfirmDialog confirmDialog = new ConfirmDialog(context, true);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(msg);
        confirmDialog.setNegativeText(resources.getString(R.string.cancel));
        confirmDialog.setPositiveText(resources.getString(R.string.ok));
        confirmDialog.setPayload(phoneNumber);
        confirmDialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object phoneNumber) {
                //gửi invite
                ArrayList<String> arrayInvite = new ArrayList<>();
                String inviteNumber = (String) phoneNumber;
                arrayInvite.add(inviteNumber);
                sendInviteSms(application, context, arrayInvite, fromSMS);
            }
        });
        confirmDialog.show();
    }

    /**
     * Asks to invite a contact who does not use the app: every caller passes the contact's name
     * and number, as showInviteDialog takes them.
     */
    public void openInviteLink(ApplicationController application,
                                  BaseSlidingFragmentActivity context,
                                  String code,
                                  String description,
                                  boolean fromSMS) {
        showInviteDialog(application, context, code, description, fromSMS);
    }


    /**
     * Builds the fixed invite endpoint on the v1 file domain. Sending, result handling and any UI
     * are left to MovieApi.inviteFriends.
     */
    public void sendInviteSms(ApplicationController application,
                                  final BaseSlidingFragmentActivity activity,
                                  final ArrayList<String> listInviteNumber,
                                  final boolean isSms) {
        String domain = DomainConfig.getInstance(application).getFileV1Domain();
        String url = domain + "/ReengBackendBiz/invitation/sendInviteSms/v2_Invite";
        MovieApi movieApi = new MovieApi();
        // isSms is passed straight through, so callers choose SMS or non-SMS invites here.
        movieApi.inviteFriends(application, activity,listInviteNumber, isSms ,url);
    }


    public interface InviteCallback {
        void onSuccess();
        void onFailure();
    }
    /**
     * Shows a loading dialog. Every outcome hides it and calls the callback once: onSuccess on
     * code 200, otherwise onFailure after a toast, or after a dialog on network error.
     */
    public void requestInviteToRoom(final ApplicationController application,
                                 final BaseSlidingFragmentActivity activity,
                                 final ArrayList<String> friends,
                                 final String roomId,
                                 final InviteCallback callback) {
        activity.showLoading(application.getString(R.string.title_invite_friend),
                application.getString(R.string.waiting));

        // Lazily filled from the application, so the anonymous request below can read these fields
        // later on a response.
        if (phoneBook == null) {
            phoneBook = application.getPhoneBook();
        }

        if (accountBusiness == null) {
            accountBusiness = application.getAccountManager();
        }

        if (resources == null) {
            resources = application.getResources();
        }

        String domain = DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.REQUEST_INVITE_ROOM);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, domain, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info(TAG, "onResponse:" + response);

                try {
                    // Dismissed first inside the try, so the loading dialog closes even if the
                    // JSON parse below throws.
                    activity.dismissLoadingDialog();

                    JSONObject jsonObject = new JSONObject(response);
                    // Without "code" the value stays -1, and that case is treated as failure.
                    int code = -1;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (code == 200) {
                        activity.showToastWithDuration(resources.getString(R.string.invite_friend_success), Toast.LENGTH_SHORT);
                        callback.onSuccess();
                    } else {
                        activity.showToastWithDuration(resources.getString(R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                    activity.showToastWithDuration(resources.getString(R.string.e500_internal_server_error), Toast.LENGTH_LONG);
                    callback.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
                activity.showInfoDialog(null, application.getString(R.string.e601_error_but_undefined));
                callback.onFailure();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                UserInfo2 userInfo = accountBusiness.getUserInfo();
                // The HashSet drops repeated numbers, so ["a","a","b"] sends two entries. Its
                // iteration order is unspecified, but the signature is computed over the same
                // arrayString that is sent.
                HashSet<String> contacts = new HashSet<>(friends);
                long time = TimeHelper.getCurrentTime();

                JSONArray array = new JSONArray();

                for (String phoneOfFriend : contacts) {
                    array.put(phoneOfFriend);
                }

                String arrayString = array.toString();
                String desEncode = userInfo.getMsisdn();
                String token = userInfo.getToken();
                // Signed input is msisdn, roomId, JSON array text, token and time joined in that
                // order, with the token as key.
                String stringHashEncrypt = desEncode + roomId + arrayString + token + time;
                String security = SecurityHelper.sign(application, stringHashEncrypt, userInfo.getToken());

                HashMap<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("roomId", roomId);
                params.put("friends", arrayString);
                params.put("timestamp", String.valueOf(time));
                params.put("security", security);

                return params;
            }

        };
        // The queue comes from the activity's Application, which must be an ApplicationController
        // for this cast to succeed.
        VolleyRequestManager.getInstance((ApplicationController)activity.getApplication()).addToRequestQueue(stringRequest, TAG, false);
    }

    public interface DeepLinkCallback {
        void onSuccess();
        void onError(int code);
    }

    /**
     * Sends a campaign request for the given contacts. onError gets -2 when offline (no loading
     * dialog is shown), -1 on a Volley error, or the server's non-200 code.
     */
    public void requestDeepLinkCampaign(final ApplicationController application,
                                 final BaseSlidingFragmentActivity activity,
                                 final ArrayList<String> contacts,
                                 final String campaign,
                                 final DeepLinkCallback callback) {
        if (!NetworkUtils.isConnected(application)) {
            callback.onError(-2);
            return;
        }

        activity.showLoading(null, application.getString(R.string.waiting));

        if (phoneBook == null) {
            phoneBook = application.getPhoneBook();
        }

        if (accountBusiness == null) {
            accountBusiness = application.getAccountManager();
        }

        if (resources == null) {
            resources = application.getResources();
        }

        String domain = DomainConfig.getInstance(application).getFileUrl(AppConstants.BookUrlKeys.DEEPLINK_CAMPAIGN);
        Logger.info(TAG, "requestDeepLinkCampaign url: " + domain);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, domain, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info(TAG, "onResponse:" + response);
                // Declared outside the try so the catch can report it. If parsing fails before
                // "code" is read, the catch sends -1.
                int code = -1;

                try {
                    activity.dismissLoadingDialog();

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (code == 200) {
                        callback.onSuccess();
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                    callback.onError(code);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
                callback.onError(-1);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                UserInfo2 userInfo = accountBusiness.getUserInfo();
                // Repeated numbers collapse here. Numbers not found in the phone book are skipped,
                // so the array may be shorter than the input or empty ("[]").
                HashSet<String> contactsPhone = new HashSet<>(contacts);
                long time = TimeHelper.getCurrentTime();

                JSONArray array = new JSONArray();
                PhoneBook phoneBook = application.getPhoneBook();
                Contact result;

                for (String phoneOfFriend : contactsPhone) {
                    result = phoneBook.getContactByNumber(phoneOfFriend);
                    if (result == null) {
                        continue;
                    }
                    try {
                        JSONObject tmp = new JSONObject();
                        // Sends the contact's stored phone number and operator, not the input
                        // string, so the output depends on what getContactByNumber matched.
                        tmp.put("contact", result.getPhoneNumber());
                        tmp.put("t_opr", result.getOperator());
                        array.put(tmp);
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                    }
                }

                String arrayString = array.toString();
                String desEncode = userInfo.getMsisdn();
                String f_opr = accountBusiness.getOperator();
                String token = userInfo.getToken();
                // Signed input is msisdn, the sender's operator, campaign, contacts JSON, token
                // and time, concatenated in that order.
                String stringHashEncrypt = desEncode + f_opr + campaign +  arrayString + token + time;
                String security = SecurityHelper.sign(application, stringHashEncrypt, userInfo.getToken());

                HashMap<String, String> params = new HashMap<>();
                params.put("msisdn", userInfo.getMsisdn());
                params.put("campaign_id", campaign);
                params.put("contacts", arrayString);
                params.put("f_opr", accountBusiness.getOperator());
                params.put("timestamp", String.valueOf(time));
                params.put("security", security);

                Logger.info(TAG, "requestDeepLinkCampaign params: " + params.toString());

                return params;
            }

        };
        // Queued under its own "DeepLinkCampaign" tag, separate from the room-invite requests
        // tagged TAG.
        VolleyRequestManager.getInstance((ApplicationController)activity.getApplication()).addToRequestQueue(stringRequest, "DeepLinkCampaign", false);
    }

}
