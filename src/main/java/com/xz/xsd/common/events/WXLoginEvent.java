/*
 * Holds the profile fields of a WeChat user as public strings, with sex kept as text too.
 */
package com.xz.xsd.common.events;

/**
 * 微信登录成功事件
 */
public class WXLoginEvent {
    public String openId;
    public String unionId;
    public String nickName;
    public String headImgUrl;
    public String sex;
    public String city;
    public String province;
    public String country;
}
