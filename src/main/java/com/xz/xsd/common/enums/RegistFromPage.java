/*
 * Lists three login screens a registration can start from, each carrying an integer code and a
 * descriptive label read through its getters.
 */
package com.xz.xsd.common.enums;

public enum RegistFromPage {
    LOGIN(1, "登录(密码)页面"),
    LOGIN_SMS(2, "登录(微信)页面"),
    LOGIN_TYPE(3, "登录渠道选择页,LoginTypeActivity");

    private String name;
    private Integer value;

    RegistFromPage(Integer value, String name) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }
}
