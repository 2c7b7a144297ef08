package app.core.base.api.request;

import app.call.AccountManager2;
import app.game.http.HttpCallback;
import app.game.http.HttpRequest;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;

/**
 * Sends the tracking event of a message import (a restored backup) to the server's KPI log, signed
 * like the app's other log requests (msisdn + token + timestamp, keyed with the token); the answer
 * goes to the callback.
 */
public class RequestSender {
    private static final String EVENT_IMPORT = "import_message";

    public void send(HttpCallback callback) {
        ApplicationController app = ApplicationController.getInstance();
        AccountManager2 account = app.getAccountManager();
        long timeStamp = TimeHelper.getCurrentTime();
        HttpRequest.RequestBuilder builder = HttpRequest.post(
                DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.SEND_LOG_KPI));
        builder.addParam("msisdn", account.getMsisdn());
        builder.addParam("event", EVENT_IMPORT);
        builder.addParam("timestamp", String.valueOf(timeStamp));
        builder.addParam("security", SecurityHelper.sign(app, account.getMsisdn() + account.getToken() + timeStamp,
                account.getToken()));
        builder.setCallback(callback);
        builder.build();
    }
}
