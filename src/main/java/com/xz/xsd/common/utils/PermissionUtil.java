/*
 * Checks one runtime permission and, if it is missing, asks the system for it; the outcome arrives
 * later in the activity's onRequestPermissionsResult under the given request code.
 */
package com.xz.xsd.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

//permission权限处理
public class PermissionUtil {

    public static final int PERMISSION_REQUEST_CALL = 10111;

    /**
     * 验证权限
     * activity
     * permission
     * requestCode
     *
     * @return 不需要申请权限时返回true
     */
    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        // False means a request is now pending, not that the permission was denied.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
