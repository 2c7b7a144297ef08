package app.core.base.feature.data;

import java.io.Serializable;

/**
 * A confirmation an action asks before it runs: the first prompt (title, message and its two
 * button texts), the second confirm (content and its two labels), the command sent when it is
 * confirmed, or the SMS (number and body) it opens.
 */
public class PromptContent implements Serializable {
    private String title;
    private String message;
    private String negativeText;
    private String positiveText;
    private String content;
    private String negativeLabel;
    private String positiveLabel;
    private String command;
    private boolean sms;
    private String smsNumber;
    private String smsBody;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getContent() {
        return content;
    }

    public String getNegativeLabel() {
        return negativeLabel;
    }

    public String getPositiveLabel() {
        return positiveLabel;
    }

    public String getCommand() {
        return command;
    }

    public boolean isSms() {
        return sms;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getSmsBody() {
        return smsBody;
    }
}
