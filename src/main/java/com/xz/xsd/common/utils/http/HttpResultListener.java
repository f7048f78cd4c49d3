package com.xz.xsd.common.utils.http;

/**
 * Receives the result of one request on the main thread.
 */
public interface HttpResultListener {
    /**
     * result is the whole reply, a com.alibaba.fastjson.JSONObject; the payload is under "data".
     */
    void onSuccess(Object result);

    /**
     * getCode() is the server's code or NETWORK_ERROR; getMessage() is the server's msg or
     * NETWORK_MESSAGE.
     */
    void onFailure(HttpException e);
}
