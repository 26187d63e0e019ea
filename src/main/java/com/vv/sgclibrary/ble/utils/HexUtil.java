/*
 * Checks hex strings and strips an SMU prefix from device names.
 */
package com.vv.sgclibrary.ble.utils;

public class HexUtil {
    /**
     * 是否是十六进制字符串（授权号）
     */
    public static boolean isHex(String str) {
        // Empty strings fail, since + needs at least one character.
        return str != null && str.matches("[0-9A-Fa-f]+");
    }

    /**
     * 设备名去掉SMU前缀后即为授权号，如SMU-1A2B -> 1A2B
     */
    public static String getDeviceNameFormat(String deviceName) {
        if (deviceName == null) {
            return "";
        }
        // The match is anchored, so "SMU_1A2B" gives "1A2B" but "XSMU-1" is left unchanged.
        return deviceName.replaceFirst("^SMU[-_]?", "");
    }
}
