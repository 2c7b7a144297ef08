package app.api.response;

import com.jalrolix.mocha.database.model.ThreadModel;

import java.io.Serializable;

/**
 * The result of a request to the servers (HTTP or a chat IQ): its code (200 is success), message and data, and the thread a group request made or changed.
 */
public class ApiResponse implements Serializable {
    private int code;
    private String data;
    private String message;
    private ThreadModel thread;

    public ApiResponse() {
    }

    public ApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setThread(ThreadModel thread) {
        this.thread = thread;
    }

    public ThreadModel getThread() {
        return thread;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", message=" + message + "}";
    }

    public int getCode() {
        return code;
    }

    public void setErrorCode(int errorCode) {
        setCode(errorCode);
    }

    public void setErrorMessage(String errorMessage) {
        setMessage(errorMessage);
    }

    public String getMessage() {
        return message;
    }

    public void setStatus(int status) {
        setCode(status);
    }

    public int getStatusCode() {
        return getCode();
    }
}
