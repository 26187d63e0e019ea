/*
 * Orders BleDevice objects by RSSI from strongest to weakest signal.
 */
package com.taldania.inble.comparator;

import com.taldania.inble.entity.BleDevice;

import java.util.Comparator;

/**
 * <pre>
 *     desc   : Rssi比较器
 * </pre>
 */
public final class RssiComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        BleDevice leftBleDevice = (BleDevice) lhs;
        BleDevice rightBleDevice = (BleDevice) rhs;
        // Right minus left gives descending order: left -40, right -70 returns -30, so the -40
        // device sorts first.
        return rightBleDevice.getRssi() - leftBleDevice.getRssi();
    }
}
