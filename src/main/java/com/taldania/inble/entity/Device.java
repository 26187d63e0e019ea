/*
 * Holds one scanned device's name, MAC, signal strength and the aid and pid strings. toString
 * lists all five.
 */
package com.taldania.inble.entity;

/**
 * Description : 返回给JS的扫描设备
 */
public class Device {

  public String name;

  public String mac;

  public int rssi;

  public String aid;

  public String pid;

  public Device(String name, String mac, int rssi, String aid, String pid) {
    this.name = name;
    this.mac = mac;
    this.rssi = rssi;
    this.aid = aid;
    this.pid = pid;
  }

  @Override
  public String toString() {
    return "Device{" +
        "name='" + name + '\'' +
        ", mac='" + mac + '\'' +
        ", rssi=" + rssi +
        ", aid='" + aid + '\'' +
        ", pid='" + pid + '\'' +
        '}';
  }
}
