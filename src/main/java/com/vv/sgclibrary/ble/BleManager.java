/*
 * Eagerly created singleton. disconnect only logs the device's MAC, and nothing prints unless
 * LogHelper logging is on.
 */
package com.vv.sgclibrary.ble;

import com.vv.sgclibrary.ble.data.BleDevice;
import com.vv.sgclibrary.ble.utils.LogHelper;

/**
 * 连接管理。SGCBleManager的GATT连接由RxAndroidBle持有，断开由其disconnectTriggerSubject完成；
 * 本类自己不持有连接，disconnect只记录要断开的设备。
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null device is ignored.
     */
    public void disconnect(BleDevice bleDevice) {
        if (bleDevice != null) {
            LogHelper.e("BleManager", "disconnect " + bleDevice.getMac());
        }
    }
}
