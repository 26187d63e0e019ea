/*
 * Holds the state of one BLE door operation at a time, receives BleManager events as its listener
 * and reports outcomes to an OnOpenListener. A single instance, reached through OpenManagerHolder,
 * works with the static BleManager. Callers set flags such as settingMode, sendOnce and door, then
 * call openByMac, openWithSerial or sendSetting; each of these clears scanning and connects to the
 * given MAC. Errors are routed by settingMode, as handleError shows, and release tears the
 * connection down.
 */
package com.taldania.inble.manager;

import android.util.Log;

import com.taldania.inble.config.RoleEnum;
import com.taldania.inble.connect.BleManager;
import com.taldania.inble.constant.CommandCode;
import com.taldania.inble.constant.ResultCode;
import com.taldania.inble.util.CryptoUtils;
import com.taldania.inble.entity.Door;
import com.taldania.inble.ext.OnOpenListener;
import com.taldania.inble.listener.ConnectionListener;
import com.taldania.inble.listener.DataListener;
import com.taldania.inble.listener.ScanListener;
import com.taldania.inble.listener.StateListener;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import java.util.ArrayList;

public class DoorOpenManager implements ConnectionListener, DataListener, StateListener, ScanListener {

    public Door door;
    public boolean scanning = false;

    //下发配置模式标识
    public boolean settingMode = false;
    /**
     * Static and shared by every caller. The module's init sets it, so the connect and scan
     * methods below need init to have run.
     */
    public static BleManager bleClient;

    /**
     * MD5 hex of the serial number, set by openWithSerial. A call with a null serial keeps the
     * value from the previous call.
     */
    public String key;
    public ArrayList<String> scannedIds = new ArrayList<>();
    /**
     * Command text for setting mode, built by sendSetting.
     */
    public String setting;
    public OnOpenListener listener;


    /**
     * Holder idiom: the instance is created when this class is first initialised, and every caller
     * gets the same object.
     */
    public static class OpenManagerHolder {
        public static DoorOpenManager instance = new DoorOpenManager();
    }


    /**
     * Sets scanning and starts the shared client's scan with the given timeout.
     */
    public void startScan(String id, RoleEnum role, Long timeout) {
        scanning = true;
        bleClient.startScan(true, timeout);
    }


    public String sNo;

    public final void openByMac(String serialNumber, final String mac) {
        Log.e("Ins", "old----try Open-----" + mac);

        // A null serial is stored as an empty string, so sNo is never null after this call.
        if (serialNumber == null) {
            sNo = "";
        } else {
            sNo = serialNumber;
        }
        Log.e("Ins", "serialNo:[" + serialNumber + "]");
        scanning = false;
        bleClient.connect(mac);
    }


    //写入授权id
    public void sendSetting(String id, RoleEnum role, String mac) {
        sendOnce = false;
        Log.e("Ins", "----doSetting-----" + mac + "---" + id);
        scanning = false;
        this.settingMode = true;

        // Builds the text command from the role and ID; for example, SECURITY with "A1B2" gives
        // "set@areaid@A1B2". Any other role keeps the previous setting. settingMode is already set
        // at this point, so connection failures go to onSettingFailed.
        if (role == RoleEnum.SECURITY) {
            setting = "set@areaid@" + id;
        } else if (role == RoleEnum.MANAGER) {
            setting = "set@propid@" + id;
        }

        bleClient.connect(mac);
    }


    //有加密序列号的新开门模式
    public final void openWithSerial(String serialNumber, final String mac) {
        Log.e("Ins", "new----try Open-----" + "no " + serialNumber + " mac" + mac);
        scanning = false;
        // door must already be non-null here, which doOpenByDeviceID ensures. A null serial leaves
        // the previous key in place.
        if (serialNumber != null) {
            door.setSerialNo(serialNumber);
            key = CryptoUtils.md5Hex(serialNumber);
        }
        Log.e("Ins", "O_key---------[" + key + "] [" + serialNumber + "]");
        bleClient.connect(mac);
    }


    /**
     * Disconnects are reported only as info in both modes. Any other error counts as a setting
     * failure in setting mode and an open failure otherwise, with CONNECT_FAILED and the exception
     * message. Nothing is reported when no listener is set.
     */
    public void handleError(Throwable throwable) {

        if (settingMode) {    //配置模式
            if (throwable instanceof BleDisconnectedException) {
                if (listener != null)
                    listener.onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接：" + throwable.getMessage());
            } else {
                if (listener != null)
                    listener.onSettingFailed(ResultCode.CONNECT_FAILED.code, "连接失败：" + throwable.getMessage());
            }
        } else { //开门模式
            if (throwable instanceof BleDisconnectedException) {
                if (listener != null)
                    listener.onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接：" + throwable.getMessage());
            } else {
                if (listener != null)
                    listener.onOpenFailed(ResultCode.CONNECT_FAILED.code, "连接失败：" + throwable.getMessage());
            }
        }


    }


    /**
     * Puts the command code for the door's role before the payload: the door ID for MANAGER and
     * SECURITY, the serial number for NORMAL. A door with any other role yields the bytes of
     * "empty".
     */
    public final byte[] buildCommand(Door door) {
        if (door.getRole().equals(RoleEnum.MANAGER)) {
            return CryptoUtils.prependType(CommandCode.OPEN_PROPID.command, door.getId().getBytes());
        } else if (door.getRole().equals(RoleEnum.SECURITY)) {
            return CryptoUtils.prependType(CommandCode.OPEN_AREAID.command, door.getId().getBytes());
        } else if (door.getRole().equals(RoleEnum.NORMAL)) {
            return CryptoUtils.prependType(CommandCode.OPEN_MAC.command, door.getSerialNo().getBytes());
        }
        return "empty".getBytes();
    }

    public String pendingId;
    public String pendingValue;
    public boolean sendOnce = false;

    /**
     * Disconnects, drops the cached connection observable and clears pending Rx subscriptions. It
     * does nothing when the client was never set.
     */
    public void release() {
        if (bleClient != null){
            bleClient.disconnect();
            bleClient.connectionObservable = null;
            if (bleClient.disposables != null) {
                bleClient.disposables.clear();
            }
        }

    }

}
