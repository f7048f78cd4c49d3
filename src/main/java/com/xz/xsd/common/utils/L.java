/*
 * Logs errors under one fixed tag, and the static debug flag gates all of its output.
 */
package com.xz.xsd.common.utils;

import android.util.Log;

/**
 * 封装Log
 */
public class L {

    private static boolean debug = true;
    private static final String TAG = "XSD_E";

    public static void e(String msg) {
        if (debug) Log.e(TAG, msg);
    }

}
