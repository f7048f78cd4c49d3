/*
 * Carries an integer payment status, which the constructor sets and which stays publicly writable.
 */
package com.xz.xsd.common.events;

/**
 * 微信支付结果
 */
public class WeChatPayEvent {
    public int status;

    public WeChatPayEvent(int status) {
        this.status = status;
    }
}
