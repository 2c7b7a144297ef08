package api.request;

/**
 * Sends the app's usage events to the log server (LogApi implements it; the application hands it
 * out with getLogApi()): what was clicked, on which screen, and the home shortcuts.
 */
public interface EventLogger {

    /** What the user did. */
    enum Action {
        CLICK_CONTENT, CLICK_BANNER
    }

    /** Where it happened. */
    enum Screen {
        TAB_HOME
    }

    /** The kind of content of a home box. */
    enum Category {
        BANNER, COMIC, MOVIE, MUSIC, NEWS, TIIN, VIDEO
    }

    /** A button that opens a link from a message or the inbox. */
    enum ButtonEvent {
        BUTTON_DEEPLINK_CHAT, INBOX
    }

    /** The function a home shortcut opens; VALUE is what the shortcut stores and the log sends. */
    enum FuncType {
        FUNC_CALL_OUT("call_out"),
        FUNC_DATA_CHALLENGE("data_challenge"),
        FUNC_DATA_PACKAGE("data_package"),
        FUNC_DEEPLINK("deeplink"),
        FUNC_FIND_FRIEND("find_friend"),
        FUNC_GAME("game"),
        FUNC_INVITE_FRIEND("invite_friend"),
        FUNC_LUCKY_WHEEL("lucky_wheel"),
        FUNC_MY_VIETTEL("my_carrier"),
        FUNC_PRIVILEGE("privilege"),
        FUNC_QR_CODE("qr_code"),
        FUNC_SMS_OUT("sms_out"),
        FUNC_SPOINT("spoint"),
        FUNC_UPOINT("upoint"),
        FUNC_WAP("wap");

        public final String VALUE;

        FuncType(String value) {
            VALUE = value;
        }
    }

    void logEvent(Action action, Screen screen, Object data, CompletionListener callback);

    void logClickLink(String link, ButtonEvent event, CompletionListener callback);

    void logButtonEvent(String url, ButtonEvent event, CompletionListener callback);
}
