/*
 * Callbacks for BLE results, with a success and a failure method each for connecting, scanning,
 * writing and notifications, plus a method for connection state changes. Scan success delivers a
 * list of BleDevice entries, while connection success and state changes use RxAndroidBle types.
 * Scan failure is typed as BleScanException, while the other failures arrive as a plain Throwable.
 */
package com.taldania.inble.ext;

import com.taldania.inble.entity.BleDevice;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleScanException;

import java.util.List;

public interface OnOperationListener {

    /**
     * 连接成功回调
     */
    void onConnectSuccess(RxBleDevice rxBleDevice);

    /**
     * 连接失败回调
     */
    void onConnectFailed(Throwable throwable);

    /**
     * 连接状态变化回调
     */
    void onConnectionStateChanged(RxBleConnection.RxBleConnectionState state);

    /**
     * 扫描成功回调
     */
    void onScanSuccess(List<BleDevice> bleDevices);

    /**
     * 扫描失败回调
     */
    void onScanFailed(BleScanException throwable);

    /**
     * 写入数据成功回调
     */
    void onWriteSuccess(byte[] writeBytes);

    /**
     * 写入数据失败回调
     */
    void onWriteFailed(Throwable throwable);

    /**
     * 通知成功回调
     */
    void onNotificationSuccess(byte[] result);

    /**
     * 通知失败回调
     */
    void onNotificationFailed(Throwable throwable);
}
