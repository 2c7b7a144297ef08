package com.jalrolix.mocha.database.model.callout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The free call-out subscription as the server tells it: the numbers it covers, the minutes left,
 * its description, the text shown when the covered number is changed ("%s" the new number) and
 * the SMS ("fake MO") that changes it.
 */
public class CalloutData implements Serializable {
    private ArrayList<String> numbers;
    private String remain;
    private String description;
    private String changeUserMessage;
    private FakeMo fakeMo;

    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public String getRemain() {
        return remain;
    }

    public String getDescription() {
        return description;
    }

    public String getChangeUserMessage() {
        return changeUserMessage;
    }

    public FakeMo getFakeMo() {
        return fakeMo;
    }

    /** The SMS the app sends for the user: its text. */
    public static class FakeMo implements Serializable {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
