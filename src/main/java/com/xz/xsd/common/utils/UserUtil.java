/*
 * Persists the logged-in user as a JSON string under one preferences key and reads it back for
 * each query. Login state is just whether that string is present, so delUser logs the user out.
 * Each getter re-reads and re-parses the stored JSON, returning "" when no user is saved or the
 * field is null. Setters load the user, change one field and save it through saveUser, which also
 * refreshes the push alias.
 */
package com.xz.xsd.common.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mob.pushsdk.MobPush;
import com.xz.xsd.common.Bean.User;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户相关帮助类
 */

public class UserUtil {
    private static final String USER_KEY = "USER_KEY";

    //保存用户数据
    public static void saveUser(Context context, JSONObject user) {
        SharePreferenceUtil.putString(context, USER_KEY, user.toJSONString());
        // The push alias is set to the mobile number from the same JSON, so every save, including
        // each setter call, registers it again.
        MobPush.setAlias(JSON.toJavaObject(user, User.class).getMobile());
        MobPush.setShowBadge(true);
    }

    //获取用户数据
    public static User getUser(Context context) {
        String userStr = SharePreferenceUtil.getString(context, USER_KEY);
        // Blank also covers the "" that getString returns for a missing key, so having no saved
        // user yields null.
        if (StringUtils.isBlank(userStr))
            return null;
        return JSON.toJavaObject(JSONObject.parseObject(userStr), User.class);
    }

    //退出登录
    public static void delUser(Context context) {
        SharePreferenceUtil.remove(context, USER_KEY);
    }

    //没有登录
    public static boolean isNotLogin(Context context) {
        return !isLogin(context);
    }

    //已经登录
    public static boolean isLogin(Context context) {
        User user = getUser(context);
        return user != null;
    }

    public static String getId(Context context){
        User user = getUser(context);
        if(user == null) return "";
        // String.valueOf renders the id as text, and the null check keeps a missing id from
        // turning into the string "null".
        return user.getId() != null ? String.valueOf(user.getId()) : "";
    }

    public static String getNickname(Context context){
        User user = getUser(context);
        if(user != null && user.getNickname() != null ) return user.getNickname();
        return "";
    }

    public static String getToken(Context context){
        User user = getUser(context);
        if(user == null) return "";
        return user.getToken() != null ? String.valueOf(user.getToken()) : "";
    }

    public static String getMobile(Context context){
        User user = getUser(context);
        if(user == null) return "";
        return user.getMobile() != null ? String.valueOf(user.getMobile()) : "";
    }

    public static String getOpenId(Context context){
        User user = getUser(context);
        if(user == null) return "";
        return user.getWxOpenid() != null ? String.valueOf(user.getWxOpenid()) : "";
    }

    public static String getBalancePayState(Context context){
        User user = getUser(context);
        if(user == null) return "";
        return user.getBalancePayState() != null ? String.valueOf(user.getBalancePayState()) : "";
    }

    public static String getAvatar(Context context){
        User user = getUser(context);
        if(user == null) return "";
        return user.getAvatar() != null ? String.valueOf(user.getAvatar()) : "";
    }

    public static void setBalancePayState(Context context, String state){
        User user = getUser(context);
        // Requires a logged-in user, or user is null here.
        user.setBalancePayState(state);
        // toJSON turns the bean back into a JSONObject so saveUser can store it and read the
        // mobile number from it again.
        saveUser(context, (JSONObject) JSONObject.toJSON(user));
    }

    public static void setAvatar(Context context, String headImg){
        User user = getUser(context);
        // As with setBalancePayState, a logged-in user must exist before this is called.
        user.setAvatar(headImg);
        saveUser(context, (JSONObject) JSONObject.toJSON(user));
    }

    public static void setNickname(Context context, String nickname){
        User user = getUser(context);
        user.setNickname(nickname);
        saveUser(context, (JSONObject) JSONObject.toJSON(user));
    }

}
