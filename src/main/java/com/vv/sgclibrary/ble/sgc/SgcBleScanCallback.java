/*
 * Reports a scan's start, end and failure, progress info, and the outcome of opening, including
 * disconnection.
 */
package com.vv.sgclibrary.ble.sgc;

/**
 * SGCBleManager扫描、开门的回调
 */
public interface SgcBleScanCallback {
    void onBleInfo(int code, String msg);

    void onScanStart();

    void onScanFinish(int code, String msg);

    void onScanFailed(int code, String msg);

    void onOpenSuccess(String mac);

    void onDisConnected(String msg);

    void onOpenFailed(int code, String msg);
}
