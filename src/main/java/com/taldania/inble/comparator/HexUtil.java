/*
 * Converts between bytes and uppercase hex text, two characters per byte. toHex returns "" for
 * null input.
 */
package com.taldania.inble.comparator;

/**
 * Description : hex string <-> bytes
 */
public class HexUtil {

  private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * bytes 转 大写hex字符串
   */
  public static String toHex(byte[] bytes) {
    if (bytes == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      // The mask undoes sign extension. For byte -1, b >> 4 is -1 and & 0xF gives 15, so the
      // output is "FF".
      sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
    }
    return sb.toString();
  }

  /**
   * hex字符串 转 bytes，两位一字节
   */
  public static byte[] toBytes(String hex) {
    // An odd length drops the last character, so "ABC" gives one byte. A null input throws.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      // Upper and lower case both parse; any non-hex pair throws NumberFormatException.
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}
