/*
 * Reads screen size and density from the window manager and resources, converts between dp and px,
 * and applies full-screen window flags. It also keeps a generated device id in SharePreferenceUtil
 * and detects the soft keyboard by measuring the visible window frame. Every helper is static
 * except getInstance, which works on per-object fields.
 */
package com.xz.xsd.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件名：DeviceUtil
 * 描    述：设备相关类
 */
public class DeviceUtil {

    private Context context;

    private DeviceUtil deviceUtil = null;

    /**
     * Creates a DeviceUtil the first time it is called on a given receiver, and stores ctx on that
     * receiver rather than on the returned object.
     */
    public DeviceUtil getInstance(Context ctx) {
        if (deviceUtil == null) {
            deviceUtil = new DeviceUtil();
        }
        this.context = ctx;

        return deviceUtil;
    }

    public static Point screenSize(Context context) {
        Point size = new Point();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        d.getSize(size);
        return size;
    }

    public static int screenWidth(Context context) {
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        return d.getWidth();
    }

    public static int screenDpWidth(Context context) {
        return px2dp(screenWidth(context), context);
    }

    public static int screenHeight(Context context) {
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        return d.getHeight();
    }

    public static int screenDpHeight(Context context) {
        return px2dp(screenHeight(context), context);
    }

    /**
     * dp转px
     */
    public static int dp2px(int dp, Context context) {
        // Truncates toward zero, so at a density of 2.75, 10 dp becomes 27.5 and then 27 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * px转dp
     */
    public static int px2dp(int px, Context context) {
        // Also truncates, so at a density of 2.75, 1080 px gives 392.7 and then 392 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    //设置全屏样式
    public static void setFullScreen(Activity activity) {
        // requestWindowFeature takes effect only before content is set, so this must be called
        // before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
    }

    //获取设备标识，首次调用时生成随机值并保存
    public static String imei(Context ctx){
        String imei = SharePreferenceUtil.getString(ctx, "XSD_IMEI");
        // An unset key reads as "", so the first call generates a 32-character hex UUID with its
        // dashes removed and saves it; later calls return the stored value.
        if(StringUtils.isBlank(imei)){
            if(StringUtils.isBlank(imei) || imei.startsWith("00")){
                imei = UUID.randomUUID().toString().replaceAll("-", "");
            }
            SharePreferenceUtil.putString(ctx, "XSD_IMEI",imei);
        }
        return imei;
    }

    //判断键盘是否弹出
    public static boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        // The keyboard counts as shown when the root view extends more than 100 dp below the
        // visible frame, which is 300 px at a density of 3.
        return heightDiff > softKeyboardHeight * dm.density;
    }

}
