/*
 * Collects input validators built on regular expressions and length checks, plus helpers that read
 * the app version and keep location and city strings in SharePreferenceUtil under fixed keys.
 * Coordinates are saved as strings and parsed back, with built-in fallback values when nothing is
 * stored. Each validator yields false for a null argument: the regex ones catch the exception from
 * matcher, and isPassword fails the blank test.
 */
package com.xz.xsd.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件名：CommonUtil
 * 描    述：共用工具
 */
public class CommonUtil {

    /**
     * 手机号验证
     *
     * @return 验证通过返回true
     */
    public static boolean isMobile(String str) {
        boolean isMobile = false;
        try {
            // Requires exactly eleven digits starting with 1, so 13800000000 passes while
            // 23800000000 and the ten-digit 1380000000 fail.
            Pattern p = Pattern.compile("^1\\d{10}$"); // 验证手机号
            Matcher m = p.matcher(str);
            isMobile = m.matches();
        } catch (Exception e) {
            isMobile = false;
        }

        return isMobile;
    }

    /**
     * 密码验证
     *
     * @return 验证通过返回true
     */
    public static boolean isPassword(String str) {
        boolean isPassword = false;
        // Length is counted on the raw string, not a trimmed one: six spaces count as blank and
        // fail, but " abc12" with a leading space passes at length 6.
        isPassword = !StringUtils.isBlank(str) && str.length() >= 6 && str.length() <= 16;

        return isPassword;
    }

    /**
     * 邮箱验证
     *
     * @return 验证通过返回true
     */
    public static boolean isEmail(String str) {
        boolean isEmail = false;
        try {
            // The TLD must be at least two letters. Local parts may contain single -, _ or .
            // separators between alphanumerics; each repeat takes one alphanumeric, so a long
            // non-address fails at once.
            Pattern p = Pattern.compile("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"); // 验证邮箱
            Matcher m = p.matcher(str);
            isEmail = m.matches();
        } catch (Exception e) {
            isEmail = false;
        }
        return isEmail;
    }

    /**
     * 验证码验证
     *
     * @return 验证通过返回true
     */
    public static boolean isVcode(String str) {
        boolean isVcode = false;
        try {
            // Five or seven digits fail, as do surrounding spaces; \d here matches only ASCII 0-9.
            Pattern p = Pattern.compile("^\\d{6}$"); // 验证6位数字验证码
            Matcher m = p.matcher(str);
            isVcode = m.matches();
        } catch (Exception e) {
            isVcode = false;
        }
        return isVcode;
    }

    /**
     * 验证是否是金额类型
     *
     * @return 验证通过返回true
     */
    public static boolean isAmount(String str) {
        boolean isMatch = false;
        try {
            // Both parts are optional, so the empty string and ".5" pass; "12.345" fails on three
            // decimals, and "12." fails because a dot must be followed by one or two digits.
            Pattern p = Pattern.compile("^\\d*([.][0-9]{1,2})?$");
            Matcher m = p.matcher(str);
            isMatch = m.matches();
        } catch (Exception e) {
            isMatch = false;
        }
        return isMatch;
    }

    /**
     * 获取VersionName
     */
    public static String getClientVerName(Context context) {
        // Returns null when the package lookup throws, after logging the error through L.
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            L.e(e.toString());
        }
        return versionName;
    }

    /**
     * 更新经纬度
     */
    public static void saveLatLng(Activity activity, double lat, double lng) {
        // Coordinates are stored as decimal text from String.valueOf, and getLat and getLng read
        // them back with Double.parseDouble.
        String latStr = String.valueOf(lat);
        String lngStr = String.valueOf(lng);
        SharePreferenceUtil.putString(activity, "LAT", latStr);
        SharePreferenceUtil.putString(activity, "LNG", lngStr);
    }

    /**
     * 获取保存的纬度，未保存时返回默认值
     */
    public static Double getLat(Activity activity) {
        String lat = SharePreferenceUtil.getString(activity, "LAT");
        // Blank covers both an unset key, for which getString returns "", and a whitespace value;
        // either way the fixed fallback latitude is returned.
        if (StringUtils.isBlank(lat)) {
            return 31.34035;
        } else {
            return Double.parseDouble(lat);
        }
    }

    /**
     * 获取保存的经度，未保存时返回默认值
     */
    public static Double getLng(Activity activity) {
        String lng = SharePreferenceUtil.getString(activity, "LNG");
        if (StringUtils.isBlank(lng)) {
            return 120.636181;
        } else {
            return Double.parseDouble(lng);
        }
    }

    /**
     * 保存城市
     */
    public static void saveCity(Activity activity, String city) {
        SharePreferenceUtil.putString(activity, "AMAP_CITY", city);
    }

    /**
     * 获取城市
     */
    public static String getCity(Activity activity) {
        // Returns "" when no city was saved, since getString defaults to the empty string.
        return SharePreferenceUtil.getString(activity, "AMAP_CITY");
    }

    /**
     * 是否需要更新app
     */
    public static boolean isNeedUpdate(Activity activity, String remoteVersion) {
        // Only the exact string "1.0", case ignored, counts as current; any other value, null
        // included, reports that an update is needed.
        if ("1.0".equalsIgnoreCase(remoteVersion)) {
            return false;
        }
        return true;
    }


}
