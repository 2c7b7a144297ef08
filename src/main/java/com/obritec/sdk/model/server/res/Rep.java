package com.obritec.sdk.model.server.res;

/**
 * The envelope of every payment reply: a status header and the data.
 */
public class Rep<T> {
    public Header response;
    public T data;

    /**
     * status 200 means the request was handled; code "00" means it succeeded.
     */
    public static class Header {
        public int status;
        public String code;
        public String message;
    }
}
