package core.app.base.business;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.call.MessageBusiness;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.superapp.R;

/**
 * Sends a failed message of a thread again: a file not yet on the server is uploaded again (it
 * goes out once uploaded), any other message goes out over the chat connection. The answer comes
 * on the main thread.
 */
public class ResendHelper {
    private final ApplicationController app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Told whether the message went out again. */
    public interface ResendListener {
        void onSuccess();

        void onError(String message);
    }

    public ResendHelper(ApplicationController app) {
        this.app = app;
    }

    /**
     * A room (type 3) takes no resend, nor a group (type 1) without members; without a chat
     * connection nothing is sent.
     */
    public void resend(ChatMessage message, int threadType, int memberCount, final ResendListener listener) {
        MessageBusiness messageBusiness = app.getMessageBusiness();
        ThreadModel thread = message == null ? null : messageBusiness.findThreadById(message.getThreadId());
        if (thread == null || threadType == 3 || (threadType == 1 && memberCount == 0)) {
            answer(listener, app.getString(R.string.e601_error_but_undefined));
            return;
        }
        if (app.getXmppManager() == null || !app.getXmppManager().isAuthenticated()) {
            answer(listener, app.getString(R.string.no_connectivity));
            return;
        }
        message.setTime(System.currentTimeMillis());
        if (!TextUtils.isEmpty(message.getFilePath()) && TextUtils.isEmpty(message.getDirectLink())) {
            app.getFileTransferManager().uploadChatFile(message);
        } else if (!messageBusiness.sendXmppMessage(message, thread)) {
            answer(listener, app.getString(R.string.e601_error_but_undefined));
            return;
        }
        answer(listener, null);
    }

    private void answer(final ResendListener listener, final String error) {
        if (listener == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess();
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
