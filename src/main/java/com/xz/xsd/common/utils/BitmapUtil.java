/*
 * Shrinks a decoded image to a fixed height of 1920 pixels when it is wider than the screen and
 * also wider than 2870 pixels; any other image is returned just as decoded.
 */
package com.xz.xsd.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 文件名：BitmapUtil
 * 描    述：图片处理类
 */
public class BitmapUtil {


    private Bitmap getScaleBitmap(Activity activity, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕的宽高
        int screenWidth = dm.widthPixels;

        int ratioWidth;
        if (bitmap.getWidth() > screenWidth) {
            if (bitmap.getWidth() > 2870) {
                //如果图片大于屏幕宽度,并且图片宽度大于2870,高转换为1920,宽等比例缩放
                ratioWidth = 1920 * bitmap.getWidth() / bitmap.getHeight();
                // Multiplying before dividing keeps integer precision: a 4000×3000 image gives
                // 1920*4000/3000 = 2560, so the result is 2560×1920.
                return Bitmap.createScaledBitmap(bitmap, ratioWidth, 1920, true);
            } else {
                //如果图片大于屏幕宽度,但是图片宽度不大于2870,不进行任何处理
                return bitmap;
            }
        } else {
            //如果图片不大于屏幕宽度,不进行任何处理
            return bitmap;
        }
    }




}
