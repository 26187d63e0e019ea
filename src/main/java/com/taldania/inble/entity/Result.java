/*
 * Holds a result code, message and optional data. toString gives them as a JSON object.
 */
package com.taldania.inble.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 返回给JS的结果：code、msg、data；toString 为 JSON
 */
public class Result {

  public int code;

  public String msg;

  public String data;

  public Result(int code, String msg) {
    this(code, msg, null);
  }

  public Result(int code, String msg, String data) {
    this.code = code;
    this.msg = msg;
    this.data = data;
  }

  @Override
  public String toString() {
    try {
      // putOpt leaves out the data key when data is null, e.g. {"code":0,"msg":"ok"}.
      return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data).toString();
    } catch (JSONException e) {
      // Falls back to a JSON object with only the code.
      return "{\"code\":" + code + "}";
    }
  }
}
