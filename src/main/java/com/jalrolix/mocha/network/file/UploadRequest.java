/*
 * Describes one multipart upload: the target URL, the file path, an optional form name, extra form
 * fields and headers, attached data, a listener, a cancel flag and a RetryPolicy that all of its
 * retries share. Setters return this for chaining. UploadQueue sets the id, and UploadWorker reads
 * the rest, falling back to defaults when the file name, MIME type or form name is empty.
 */
package com.jalrolix.mocha.network.file;

import android.text.TextUtils;

import c.g.b.menu.Logger;

import java.util.HashMap;

public class UploadRequest implements Comparable<UploadRequest> {
    private final static String logTag = UploadRequest.class.getSimpleName();
    private String url;
    private String filePath;
    private String fileName;
    private String mimeType;
    private String formName;
    private Object data;
    private UploadListener listener;
    private boolean cancelled = false;
    /**
     * Created in the constructor and returned as the same live maps by the getters, so addHeader
     * and addParam write straight into what UploadWorker sends.
     */
    private HashMap<String, String> headers;
    private HashMap<String, String> params;
    /**
     * One policy per request, so every retry of this request calls attemptRetry on the same
     * object.
     */
    private RetryPolicy retryPolicy;
    private int requestId;
    private Priority priority = Priority.HIGH;

    /**
     * Upload request include url, callback listener and tag name
     *
     * @param url
     * @throws NullPointerException     If url is empty
     * @throws IllegalArgumentException If url is not http or https format
     */
    public UploadRequest(String url) throws NullPointerException,
            IllegalArgumentException {
        // A null or empty url throws NullPointerException rather than IllegalArgumentException.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException();
        }

        if (!(url.startsWith("http") || url.startsWith("https"))) {
            Logger.e(logTag, "exception");
            throw new IllegalArgumentException(
                    "Can only upload HTTP/HTTPS URIs: " + url);
        }
        headers = new HashMap<>();
        params = new HashMap<>();
        retryPolicy = new RetryPolicy();
        this.url = url;
    }

    public void setFlags(int attempt) {
    }

    /**
     * Package-private, so only code in this package, such as UploadQueue.enqueue, can assign the
     * id.
     */
    final void setId(int id) {
        this.requestId = id;
    }

    /**
     * UploadWorker uses the form name "data" when this is left empty.
     */
    public UploadRequest setFormName(String formName) {
        this.formName = formName;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }


    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Identity equality, with the matching hashCode, makes UploadQueue's pendingRequests treat
     * each request object as its own entry.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFormName() {
        return formName;
    }

    public Priority getPriority() {
        return priority;
    }


    /**
     * Recreates the policy if it is null, so callers always get a non-null RetryPolicy.
     */
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            retryPolicy = new RetryPolicy();
        }
        return retryPolicy;
    }


    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public final int getId() {
        return requestId;
    }

    public UploadListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public UploadRequest setListener(UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public Object getData() {
        return data;
    }

    public UploadRequest setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public UploadRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public UploadRequest setData(Object data) {
        this.data = data;
        return this;
    }

    /**
     * UploadWorker reads this flag before each attempt and again before handling the response, so
     * a cancel during the transfer still ends in error 1008 once the server replies.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public UploadRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Sorts a higher priority ordinal first, then the lower id. For example, equal priorities with
     * ids 7 and 4 give 7 - 4 = 3, so id 4 sorts first.
     */
    @Override
    public int compareTo(UploadRequest another) {
        Priority left = this.getPriority();
        Priority right = another.getPriority();
        return left == right ?
                this.requestId - another.requestId :
                right.ordinal() - left.ordinal();
    }


}
