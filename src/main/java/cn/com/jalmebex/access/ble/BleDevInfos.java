/*
 * Holds an array of Bluetooth device entries returned by an interface, with a getter and setter.
 */
package cn.com.jalmebex.access.ble;

/**
 *
 * 对应接口返回的蓝牙设备信息
 */

public class BleDevInfos {
    private BleDevInfo[] bleDevInfos;

    public BleDevInfo[] getBleDevInfos() {
        return bleDevInfos;
    }

    public void setBleDevInfos(BleDevInfo[] bleDevInfos) {
        this.bleDevInfos = bleDevInfos;
    }
}
