/*
 * Two static converters between byte arrays and hexadecimal text.
 */
package cn.com.jalmebex.access.utils;

public class HexUtil {
    /**
     * 十六进制字符串转字节数组，如"1A2B" -> {0x1A, 0x2B}
     */
    public static byte[] hexStrToByte(String hex) {
        // Odd-length input drops the last digit, so "ABC" gives {0xAB}; a pair that is not hex
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * 字节数组转大写十六进制字符串
     */
    public static String byteToHexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xFF maps negative bytes into 0–255, so 0xF0 prints as F0.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
