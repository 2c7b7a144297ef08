/*
 * Turns server failures into text for the user. getErrorMessage maps known error text to a string,
 * and getErrorStringRes maps a numeric result code to a string resource id. Both fall back to a
 * generic message when nothing matches.
 */
package app.call;

import android.content.Context;

import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.TextHelper;
import com.jalrolix.mocha.helper.TimeHelper;

public class ErrorMessages {

    /**
     * The login-failure text is checked first, so a message that contained both texts would get
     * the login message.
     */
    public static String getErrorMessage(Context context, String errorMessage) {
        // Default that is returned when the text matches neither known prefix.
        String message = context.getString(R.string.e604_error_connect_server);
        if (errorMessage.contains("SASL authentication failed:")) {
            return context.getString(R.string.login_fail_and_retry);
        } else if (errorMessage.contains("Client is locked:")) {
            // Drops the first 17 characters, which is the length of the prefix "Client is
            // locked:", then parses the rest as a long with 0 as the given fallback. For "Client
            // is locked: 300" the trimmed rest is "300", which gives 300, and that value is
            // formatted as a duration.
            String rem = errorMessage.substring(17).trim();
            long duration = TextHelper.parseLong(rem, 0L);
            return TimeHelper.formatDuration(duration, context.getResources());
        }
        return message;
    }

    /**
     * Codes 601 and 602 share one resource. Any code not listed, such as 418, maps to
     * error_unidentify, so every branch yields a string resource id.
     */
    public static int getErrorStringRes(int code) {
        int resId;
        switch (code) {
            case 200:
                resId = R.string.e200_ok;
                break;
            case 401:
                resId = R.string.e401_unauthorized;
                break;
            case 402:
                resId = R.string.e402_no_permission_admin;
                break;
            case 403:
                resId = R.string.e403_number_over_max;
                break;
            case 404:
                resId = R.string.e404_group_no_longer_exist;
                break;
            case 405:
                resId = R.string.e405_group_admin_exist;
                break;
            case 406:
                resId = R.string.e406_required_information_not_provided;
                break;
            case 409:
                resId = R.string.e409_resource_conflict;
                break;
            case 415:
                resId = R.string.e416_not_allow_invite;
                break;
            case 416:
                resId = R.string.e416_not_allow_invite;
                break;
            case 423:
                resId = R.string.e423_group_name_error;
                break;
            case 490:
                resId = R.string.e490_illegal_state_exception;
                break;
            case 500:
                resId = R.string.e500_internal_server_error;
                break;
            case 503:
                resId = R.string.e503_user_unavailable;
                break;
            case 505:
                resId = R.string.e505_user_notsupport_function;
                break;
            case 550:
                resId = R.string.e550_password_over_limit;
                break;
            case 666:
                resId = R.string.e666_not_support_function;
                break;
            case 601:
            case 602:
                resId = R.string.e601_error_but_undefined;
                break;
            case 603:
                resId = R.string.e603_error_iq_no_respone;
                break;
            case 604:
                resId = R.string.e604_error_connect_server;
                break;
            default:
                resId = R.string.error_unidentify;
                break;
        }

        return resId;
    }

}
