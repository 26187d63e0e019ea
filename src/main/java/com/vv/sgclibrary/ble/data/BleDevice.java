/*
 * Wraps a Bluetooth device with the signal strength it was seen at.
 */
package com.vv.sgclibrary.ble.data;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的BLE设备
 */
public class BleDevice {
    private BluetoothDevice mDevice;
    private int mRssi;

    /**
     * Leaves rssi at 0.
     */
    public BleDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public BleDevice(BluetoothDevice device, int rssi) {
        mDevice = device;
        mRssi = rssi;
    }

    public String getName() {
        // Both name and MAC are null when built without a device.
        return mDevice == null ? null : mDevice.getName();
    }

    public String getMac() {
        return mDevice == null ? null : mDevice.getAddress();
    }

    public int getRssi() {
        return mRssi;
    }
}
