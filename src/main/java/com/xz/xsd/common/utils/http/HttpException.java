package com.xz.xsd.common.utils.http;

/**
 * A failed request: the server's code and message, or NETWORK_ERROR when there was no usable
 * reply. Code -99 means the login is missing or expired; -100 a WeChat account without a mobile.
 */
public class HttpException extends Exception {
    /**
     * Set on the client side, never sent by the server: used for a failed connection, a non-2xx
     * status or an unreadable body.
     */
    public static final int NETWORK_ERROR = -1;

    private int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
