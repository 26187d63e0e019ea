/*
 * Static helpers for talking to the device: MD5 to uppercase hex, a blank check, and AES/ECB
 * encrypt and decrypt keyed by a string's bytes. It also adds a one-byte type prefix to a payload
 * and makes an 8-character random hex string.
 */
package com.taldania.inble.util;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description : aes, crypto utils
 */
public class CryptoUtils {

  /**
   * md5 加密
   *
   * @param s 待加密字符
   * @return 加密字符串
   */
  public static String md5Hex(String s) {
    // Null or empty input returns "" without hashing.
    if (TextUtils.isEmpty(s)) {
      return "";
    }
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("MD5");
      byte[] digest = md.digest(s.getBytes(Charset.defaultCharset()));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        // Masking with 0xFF turns negative bytes into 0–255. One-digit values get a leading zero,
        // so byte 0x0A becomes "0a". The 16 digest bytes give 32 characters, which are then
        // uppercased.
        String hex = Integer.toHexString(0xFF & b);
        if (hex.length() == 1) {
          sb.append("0");
          sb.append(hex);
        }else {
          sb.append(hex);
        }
      }
      return sb.toString().toUpperCase();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * 判空
   */
  public static boolean isEmpty(String str) {
    // Unlike the TextUtils check in md5Hex, a string of only whitespace also counts as empty.
    return str == null || "".equals(str.trim());
  }

  public static byte[] encryptAes(byte[] passBytes, String contentKey) {
    try {

      byte[] keys = contentKey.getBytes(Charset.defaultCharset());

      //寻找特定类型的SecretKey（密钥，AES加密密钥）
      // 参数1 生成key的密文，大小必须为16、24或32。
      // 参数2 秘钥类型
      SecretKeySpec aesKey = new SecretKeySpec(keys, "AES");

      // 实现AES加密解密Cipher对象
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");

      // 用指定的密钥和模式初始化Cipher对象
      // 参数(ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE,UNWRAP_MODE)
      // 指定模式为加密模式
      cipher.init(Cipher.ENCRYPT_MODE, aesKey);
      return cipher.doFinal(passBytes);

    } catch (Throwable throwable) {
      // Any failure, such as a wrong key length or a cipher error, is rethrown unchanged rather
      // than wrapped.
      throw sneakyThrow(throwable);
    }
  }


  /**
   * 前缀加值
   *
   * @param type  值类型
   * @param value 值
   * @return byte[]
   */
  public static byte[] prependType(int type, byte[] value) {
    // The cast keeps only the low 8 bits of type, so 0x164 becomes 0x64. For example,
    // prependType(0x40, {1, 2}) returns {0x40, 1, 2}. A null value throws NullPointerException
    // when its length is read.
    byte[] byteType = new byte[]{(byte) type};
    byte[] merge = new byte[byteType.length + value.length];
    System.arraycopy(byteType, 0, merge, 0, byteType.length);
    System.arraycopy(value, 0, merge, byteType.length, value.length);
    return merge;
  }


  /**
   * Reverses encryptAes only when it gets the same key string, and both use the default charset.
   */
  public static byte[] decryptAes(byte[] customBytes, String contentKey) {
    try {
      byte[] keys = contentKey.getBytes(Charset.defaultCharset());
      SecretKeySpec aesKey = new SecretKeySpec(keys, "AES");

      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");

      cipher.init(Cipher.DECRYPT_MODE, aesKey);
      return cipher.doFinal(customBytes);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }


  /**
   * 生成hex随机数
   */
  public static String randomHexString() {
    String[] digits = new String[16];
    digits[0] = "A";
    digits[1] = "B";
    digits[2] = "C";
    digits[3] = "D";
    digits[4] = "E";
    digits[5] = "F";
    digits[6] = "0";
    digits[7] = "1";
    digits[8] = "2";
    digits[9] = "3";
    digits[10] = "4";
    digits[11] = "5";
    digits[12] = "6";
    digits[13] = "7";
    digits[14] = "8";
    digits[15] = "9";

    StringBuilder hex = new StringBuilder();
    Random random = new Random();
    int i = 0;
    while (i < 8) {
      // nextInt(16) already returns 0–15, so each pass appends one character and the loop ends
      // after exactly 8 passes, using letters A–F and digits 0–9.
      int index = Math.abs(random.nextInt(digits.length));
      if (index >= 0 && index < digits.length) {
        hex.append(digits[index]);
        i++;
      }
    }
    return hex.toString();
  }

  // 不包装直接抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
    // return type lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }
}
