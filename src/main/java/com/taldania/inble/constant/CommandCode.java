/*
 * Pairs each device command with its opcode and a short description, stored in the public fields
 * command and info. The opcodes fall into three ranges: 0x21–0x28 for reads, 0x61–0x69 for
 * settings and 0x40–0x42 for open operations.
 */
package com.taldania.inble.constant;

public enum CommandCode {

  //============================================== GET ==============================================
  GET_MAC(0x21, "get the device's mac"),

  GET_KEY(0x22, "get the device's key"),

  GET_TIME(0x23, "get door operation time"),

  GET_TPL(0x24, "get the device's RSSI"),

  GET_VERSION(0x25, "get the device's version"),

  GET_CUSTID(0x26, "get the user's id"),

  GET_AREAID(0x27, "get the manager's id"),

  GET_PROPID(0x28, "get the boss's id"),

  SET_START(0x61, "to start settings"),

  SET_TIME(0x62, "set door operation time"),

  SET_TPL(0x63, "set the device's RSSI"),

  SET_ENCODE(0x64, "to start encrypt"),

  SET_REBOOT(0x65, "to reboot the device"),

  SET_VERCODE(0x66, "todo"),

  SET_AREAID(0x67, "set the manager's id"),

  SET_PROPID(0x68, "set the prop's id"),

  SET_NEWKEY(0x69, "exchange the key"),

  /**
   * The open operations use 0x40–0x42, a range apart from the GET and SET opcodes.
   */
  OPEN_MAC(0x40, "operation for the normal user"),

  OPEN_AREAID(0x41, "operation for the manager"),

  OPEN_PROPID(0x42, "operation for the Boss");

  /**
   * Every opcode listed is at most 0x69, so it fits in one byte.
   */
  public int command;
  public String info;

  CommandCode(int command, String info) {
    this.command = command;
    this.info = info;
  }

}
