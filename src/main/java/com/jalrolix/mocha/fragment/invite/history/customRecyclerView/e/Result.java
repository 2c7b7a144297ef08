/*
 * Carries an outcome as a success flag, a message and a typed payload. One constructor sets the
 * flag and message and leaves the data null; the other sets only the data, so success keeps its
 * default of false and message stays null.
 */
package com.jalrolix.mocha.fragment.invite.history.customRecyclerView.e;

import java.io.Serializable;

public abstract class Result<T> implements Serializable {

    public boolean success;
    public String message;
    public T data;

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
        this.data = null;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Result(T data) {
        this.data = data;
    }

}
