/*
 * Stores string and boolean values in one private preferences file and checks mainland mobile
 * numbers. Every accessor opens the same file through prefs.
 */
package cn.elviren.lib.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

/**
 * SharedPreferences 存取与校验工具
 */
public class Utils {

    /**
     * All keys of every caller share this one file, so key names must not clash.
     */
    private static final String PREFS_NAME = "app_prefs";
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The application context is used, so the preferences never hold on to an Activity.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringValue(Context context, String key, String value) {
        // apply writes in the background; a read right after it still sees the new value in
        // memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key) {
        // Returns null for a key that was never saved or was removed.
        return prefs(context).getString(key, null);
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key) {
        // Returns false for a key that was never saved.
        return prefs(context).getBoolean(key, false);
    }

    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * 中国大陆手机号: 11位, 1开头, 第二位3-9
     */
    public static boolean checkMobile(String phone) {
        // The number must be exactly 11 digits, starting with 1 and then a digit from 3 to 9. Null
        // and "12…" numbers fail.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
