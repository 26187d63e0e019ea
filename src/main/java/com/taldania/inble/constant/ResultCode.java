/*
 * Pairs each result code with its message text, in two numbered groups: 101–106 and 10001–10007.
 */
package com.taldania.inble.constant;

/**
 * Description : result code and message
 */
public enum ResultCode {

  CONNECT_SUCCESS(101, "连接成功"),

  CONNECT_FAILED(102, "连接失败"),

  DISCONNECTED(103, "断开连接"),

  WRITE_SUCCESS(104, "写入成功"),

  ILLEGAL(105, "非法开启"),

  INVALID_INPUT(106, "无效输入"),

  CONNECT_STATE(10001,"连接状态"),

  DEVICE_NOT_FOUND(10002,"未找到符合串码的设备"),

  NO_DEVICE(10003,"没有找到任何设备，请检查设备或尝试重启蓝牙后再试"),

  AUTHORITY_ILLEGAL(10004,"非法串码权限"),

  OPEN_SUCCESS(10005,"成功开门"),

  EXCEPTIONS(10006,"异常"),
  
  WRONG_VERSION(10007,"版本错误");



  /**
   * Callers read code and msg directly, because there are no getters.
   */
  public int code;
  public String msg;

  ResultCode(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }
}
