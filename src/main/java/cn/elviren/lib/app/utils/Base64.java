/*
 * Encodes and decodes Base64 through Android's Base64 with NO_WRAP, so encoded text has no line
 * breaks.
 */
package cn.elviren.lib.app.utils;

/**
 * Base64 编解码
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
    }
}
