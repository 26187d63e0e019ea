/*
 * Logs at error level only while the static enableDefaultLog switch is true; it starts false.
 */
package com.vv.sgclibrary.ble.utils;

import android.util.Log;

public class LogHelper {
    public static boolean enableDefaultLog = false;

    public static void e(String tag, String msg) {
        if (enableDefaultLog) {
            Log.e(tag, msg);
        }
    }
}
