/*
 * Holds one door's id, serial number, MAC, flag and role. Only the serial number has a setter; mac
 * and flag are reached through the public fields.
 */
package com.taldania.inble.entity;

import com.taldania.inble.config.RoleEnum;

/**
 * Description : 开门信息：ID、序列号、MAC、角色
 */
public class Door {

  public String id;

  public String serialNo;

  public String mac;

  public boolean flag;

  public RoleEnum role;

  public Door(String id, String serialNo, String mac, boolean flag, RoleEnum role) {
    this.id = id;
    this.serialNo = serialNo;
    this.mac = mac;
    this.flag = flag;
    this.role = role;
  }

  public String getId() {
    return id;
  }

  public String getSerialNo() {
    return serialNo;
  }

  public void setSerialNo(String serialNo) {
    this.serialNo = serialNo;
  }

  public RoleEnum getRole() {
    return role;
  }
}
