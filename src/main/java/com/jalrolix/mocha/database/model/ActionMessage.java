package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A server message that asks the user to confirm an action (sent as an SMS for the user, a
 * "fake MO"). Its ButtonAction is the follow-up shown once the action went through.
 */
public class ActionMessage {

    /** The follow-up of a confirmed action: its text, the button's label and the deep link it opens. */
    public static class ButtonAction implements Serializable {
        private String message;
        private String buttonText;
        private String deeplink;

        public String getMessage() {
            return message;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getDeeplink() {
            return deeplink;
        }
    }
}
