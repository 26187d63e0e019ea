package com.taldania.inble.ext;

import com.taldania.inble.entity.BleDevice;

import java.util.List;

/**
 * Results of opening, setting and scanning, for the module that shows them to JS.
 */
public interface OnOpenListener {

    /**
     * 开门成功
     */
    void onOpenSuccess(String msg);

    /**
     * 开门失败
     */
    void onOpenFailed(int code, String msg);

    /**
     * 过程信息
     */
    void onOpenInfo(int code, String msg);

    /**
     * 配置成功
     */
    void onSettingSuccess(String msg);

    /**
     * 配置失败
     */
    void onSettingFailed(int code, String msg);

    /**
     * 扫描成功
     */
    void onScanSuccess(List<BleDevice> deviceList);

    /**
     * 扫描失败
     */
    void onScanFailed(int code, String msg);
}
