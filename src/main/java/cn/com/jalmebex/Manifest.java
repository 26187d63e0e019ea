/*
 * Holds the app's own push-message permission name as a constant.
 */
package cn.com.jalmebex;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.com.jalmebex.permission.JPUSH_MESSAGE";
  }
}
