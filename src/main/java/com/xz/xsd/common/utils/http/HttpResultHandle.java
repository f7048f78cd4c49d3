package com.xz.xsd.common.utils.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Turns a reply {"code":0,"msg":...,"data":...} into onSuccess(the whole JSONObject) when code is
 * 0, otherwise into onFailure with the server's code and message.
 */
public class HttpResultHandle {
    static final String NETWORK_MESSAGE = "网络异常，请稍候重试";

    private final HttpResultListener listener;

    public HttpResultHandle(HttpResultListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the worker thread; returns the JSONObject or an HttpException.
     */
    Object parse(String body) {
        // A body that is not JSON, or that has no "code", gives the same NETWORK_ERROR as a failed
        // connection; no exception leaves this method.
        try {
            JSONObject json = JSON.parseObject(body);
            if (json == null || json.getInteger("code") == null) {
                return new HttpException(HttpException.NETWORK_ERROR, NETWORK_MESSAGE);
            }
            int code = json.getIntValue("code");
            // On code 0 the whole reply goes to the listener, not only "data".
            return code == 0 ? json : new HttpException(code, json.getString("msg"));
        } catch (RuntimeException e) {
            return new HttpException(HttpException.NETWORK_ERROR, NETWORK_MESSAGE);
        }
    }

    /**
     * Runs on the main thread.
     */
    void deliver(Object result) {
        if (result instanceof HttpException) {
            listener.onFailure((HttpException) result);
        } else {
            listener.onSuccess(result);
        }
    }
}
