/*
 * Single-field event; the field is public and set directly, with no constructor.
 */
package com.xz.xsd.common.events;

public class PayPasswordCheckedEvent {
    public String password;//输入的支付密码的值
}
