/*
 * Plain holder for a scanned Bluetooth device's name, address and rssi; the one-argument
 * constructor sets only rssi, leaving name and address null until their setters run.
 */
package cn.com.jalmebex.access.ble;

/**
 * 蓝牙设备信息
 */
public class BleDevInfo {
    private String name;
    private String address;
    private int rssi;

    public BleDevInfo() {
    }

    public BleDevInfo(int rssi) {
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
