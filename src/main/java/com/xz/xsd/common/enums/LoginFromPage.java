package com.xz.xsd.common.enums;

public enum LoginFromPage {
    /**
     * The value goes as the LOGIN_FROM_PAGE intent extra; 0 means no page.
     */
    LOGIN_TYPE(3, "登录渠道选择页,LoginTypeActivity");

    private String name;
    private Integer value;

    /**
     * Takes value first and then name. Keep value non-zero, since 0 means no page.
     */
    LoginFromPage(Integer value, String name) {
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
