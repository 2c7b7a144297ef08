/*
 * Serializable options holder whose constructors and setters accept title, label, priority, size,
 * limit, offset and flags, but whose bodies are empty, so nothing is stored.
 */
package com.jalrolix.mocha.helper.model;

import java.io.Serializable;

public class MessageOptions implements Serializable {

    public MessageOptions() {
    }

    public MessageOptions(String title, String label, int priority, int size, String string_party) {

    }

    public void setPriority(int priority) {

    }

    public void setTitle(String title) {

    }

    public void setSize(int size) {

    }

    public void setLabel(String str_msgid) {

    }

    public void setLimit(int i) {
    }

    public void setOffset(int i) {
    }

    public void setFlags(int flags) {
    }
}
