/*
 * Plain data holder with eleven account fields, each with a getter and setter; it has no logic,
 * defaults or validation.
 */
package com.xz.xsd.common.Bean;

/**
 * The logged-in user as the server sends it; UserUtil stores it as the session.
 */
public class User {
    /**
     * Boxed, so it stays null until set instead of reading 0 as a primitive would.
     */
    private Long id;
    /**
     * Stored exactly as given; nothing here checks, trims or clears it, so every holder of this
     * object can read it.
     */
    private String token;
    private String mobile;
    private String nickname;
    private String avatar;
    private String wxOpenid;
    /**
     * Kept as a String, so compare it with equals, not ==, and expect null when it was never set.
     */
    private String balancePayState;
    private String job;
    private String company;
    private String email;
    private String qq;

    /**
     * Getters return the stored reference, so an unset field comes back as null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getWxOpenid() {
        return wxOpenid;
    }

    public void setWxOpenid(String wxOpenid) {
        this.wxOpenid = wxOpenid;
    }

    public String getBalancePayState() {
        return balancePayState;
    }

    public void setBalancePayState(String balancePayState) {
        this.balancePayState = balancePayState;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
