/*
 * Exposes Bluetooth door operations to Weex JavaScript: opening a door by MAC or by serial number,
 * scanning for nearby devices, and writing an area or property ID to a device. Each JS method
 * stores the callback it is given, sets mode flags on the shared DoorOpenManager, and asks that
 * manager or the shared BleManager to connect or scan. Results come back later through the
 * OnOpenListener methods, which wrap them in Result or Device objects for the stored callback.
 * init must run first, because it creates the BLE client, makes the manager every BleManager
 * listener and registers this module as the manager's listener.
 */
package com.taldania.inble;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.taldania.inble.config.RoleEnum;
import com.taldania.inble.connect.BleManager;
import com.taldania.inble.constant.ResultCode;
import com.taldania.inble.constant.ScanConfig;
import com.taldania.inble.entity.BleDevice;
import com.taldania.inble.entity.Device;
import com.taldania.inble.entity.Door;
import com.taldania.inble.entity.Result;
import com.taldania.inble.ext.OnOpenListener;
import com.taldania.inble.manager.DoorOpenManager;
import com.taldania.inble.util.AUtil;
import com.polidea.rxandroidble2.RxBleClient;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

public class InBleModuleXPlus extends WXSDKEngine.DestroyableModule implements OnOpenListener {

    /**
     * Receives open and setting outcomes. A call that passes a null callback keeps the previous
     * one, so results of the next operation still go to the older JS function.
     */
    public JSCallback mJsCallback;
    /**
     * Receives scan outcomes and failures. Each scan method replaces it only when its callback is
     * non-null.
     */
    public JSCallback mScanCallback;
    public DoorOpenManager inOpenManagerX;
    /**
     * When true, onScanSuccess hands only the first device to JS instead of the whole list. doScan
     * and doScanById reset it to false.
     */
    public boolean onlyNeedOne = false;

    /**
     * Role strings accepted by doScanById. They are final and initialised with literals, so they
     * are constants that can serve as switch labels.
     */
    public final String NORMAL = "NORMAL";
    public final String SECURITY = "SECURITY";
    public final String MANAGER = "MANAGER";

    /**
     * Runs on the UI thread and only when the Weex context is an Activity; otherwise it returns
     * without invoking the callback. settingMode is cleared so that connection errors are reported
     * through onOpenFailed rather than onSettingFailed.
     */
    @JSMethod(uiThread = true)
    public void doOpenByDeviceID(String serialNumber, String mac, boolean hasRecord, JSCallback callback) {
        if (callback != null) {
            mJsCallback = callback;
        }
        Log.e("Ins", "----doOpenByDeviceID-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            inOpenManagerX.settingMode = false;
            // Without a stored record, the door is opened by MAC with sendOnce set. With one, a
            // NORMAL-role Door with an empty ID is built first, because openWithSerial writes the
            // serial into the manager's door and derives the key from it.
            if (!hasRecord) {
                inOpenManagerX.sendOnce = true;
                inOpenManagerX.openByMac(serialNumber, mac);
            } else {
                inOpenManagerX.sendOnce = false;
                inOpenManagerX.door = new Door("", serialNumber, mac, false, RoleEnum.NORMAL);
                inOpenManagerX.openWithSerial(serialNumber, mac);
            }
        }
    }

    /**
     * Works like doScan but lets the caller ask for just the first device. The timeout is passed
     * through unchanged, without the default that doScan substitutes for null.
     */
    @JSMethod(uiThread = true)
    public void doScanOne(boolean onlyNeedOne, Long timeout, JSCallback callback) {
        this.onlyNeedOne = onlyNeedOne;
        if (callback != null) {
            this.mScanCallback = callback;
        }
        Log.e("Ins", "----doScan-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            inOpenManagerX.scanning = true;
            DoorOpenManager.bleClient.startScan(true, timeout);
        }
    }

    @JSMethod(uiThread = true)
    public void doScan(Long timeout, JSCallback callback) {
        onlyNeedOne = false;
        if (callback != null) {
            this.mScanCallback = callback;
        }
        Log.e("Ins", "----doScan-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // A null timeout falls back to ScanConfig.DEFAULT_TIMEOUT_MS.
            Long scanTimeout = timeout == null ? ScanConfig.DEFAULT_TIMEOUT_MS : timeout;
            inOpenManagerX.scanning = true;
            DoorOpenManager.bleClient.startScan(true, scanTimeout);
        }
    }

    /**
     * Chooses the scan by role string. NORMAL scans like doScan, and SECURITY and MANAGER need a
     * non-empty ID and go through DoorOpenManager.startScan. An empty ID or an unknown role is
     * reported to mScanCallback as code 20002 and no scan starts.
     */
    @JSMethod(uiThread = true)
    public void doScanById(String id, Long timeout, String role, JSCallback callback) {
        if (timeout == null) {
            timeout = ScanConfig.DEFAULT_TIMEOUT_MS;
        }
        onlyNeedOne = false;
        if (callback != null) {
            this.mScanCallback = callback;
        }
        Log.e("Ins", "----doScan-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            switch (role) {
                case NORMAL:
                    inOpenManagerX.scanning = true;
                    DoorOpenManager.bleClient.startScan(true, timeout);
                    break;
                case SECURITY:
                    // SECURITY IDs of 8 or more characters are cut to their first 8 and
                    // uppercased, so "abcdef123456" becomes "ABCDEF12". Shorter ones are passed
                    // through AUtil.dealWithID and then uppercased.
                    if (id != null && id.length() >= 8) {
                        inOpenManagerX.startScan(id.substring(0, 8).toUpperCase(), RoleEnum.SECURITY, timeout);
                    } else if (id != null && id.length() > 0) {
                        inOpenManagerX.startScan(AUtil.dealWithID(id).toUpperCase(), RoleEnum.SECURITY, timeout);
                    } else {
                        Result result = new Result(20002, "当前角色下，ID输入不能为空");
                        mScanCallback.invoke(result);
                    }
                    break;
                case MANAGER:
                    // MANAGER IDs go through AUtil.dealWithID but, unlike SECURITY IDs, are not
                    // uppercased here.
                    if (id != null && id.length() > 0) {
                        inOpenManagerX.startScan(AUtil.dealWithID(id), RoleEnum.MANAGER, timeout);
                    } else {
                        Result result = new Result(20002, "当前角色下，ID输入不能为空");
                        mScanCallback.invoke(result);
                    }
                    break;
                default:
                    Result result = new Result(20002, "权限异常，无法扫描指定设备");
                    mScanCallback.invoke(result);
                    break;
            }
        }
    }

    //下发设置id
    @JSMethod(uiThread = true)
    public void doSetting(String id, String mac, String role, JSCallback callback) {
        if (callback != null) {
            mJsCallback = callback;
        }
        Log.e("Ins", "----doSetting-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // Role "2" writes a property ID (MANAGER) and "1" writes an area ID (SECURITY), both
            // uppercased. Any other non-null role returns code 20002, and a null role does nothing
            // and invokes no callback. Success or failure arrives later through onSettingSuccess
            // or onSettingFailed.
            if (role != null) {
                switch (role) {
                    case "2":
                        if (id != null && id.length() > 0) {
                            inOpenManagerX.sendSetting(id.toUpperCase(), RoleEnum.MANAGER, mac);
                        } else {
                            Result result = new Result(20002, "当前角色下，ID输入不能为空");
                            mJsCallback.invoke(result);
                        }
                        break;
                    case "1":
                        if (id != null && id.length() > 0) {
                            inOpenManagerX.sendSetting(id.toUpperCase(), RoleEnum.SECURITY, mac);
                        } else {
                            Result result = new Result(20002, "当前角色下，ID输入不能为空");
                            mJsCallback.invoke(result);
                        }
                        break;
                    default:
                        Result result = new Result(20002, "下发配置失败（暂无权限）");
                        mJsCallback.invoke(result);
                        break;
                }
            }

        }
    }


    /**
     * Must be called before any other JS method. It fetches the BleManager and DoorOpenManager
     * singletons and creates the RxBleClient only when none exists, so repeated calls reuse it. It
     * then installs the manager as the connect, setting, write and scan listener, so BLE events
     * flow into DoorOpenManager and from there back to this module.
     */
    @JSMethod(uiThread = true)
    public void init() {
        Log.e("Ins", "----init---test-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {

            Context context = mWXSDKInstance.getContext();
            BleManager bleManager = BleManager.BleManagerHolder.instance;
            DoorOpenManager.bleClient = bleManager;
            if (bleManager.bleClient == null) {
                bleManager.bleClient = RxBleClient.create(context);
            }
            Log.e("Ins", "----gte instance success-----");
            DoorOpenManager doorOpenManager = DoorOpenManager.OpenManagerHolder.instance;
            inOpenManagerX = doorOpenManager;
            BleManager bleClient = DoorOpenManager.bleClient;
            bleClient.connectListener = doorOpenManager;
            bleClient.settingListener = doorOpenManager;
            bleClient.writeListener = doorOpenManager;
            bleClient.scanListener = doorOpenManager;

            Log.e("Ins", "----init success-----");
            inOpenManagerX.listener = this;
        }
    }

    /**
     * Sends the string form of a Result carrying OPEN_SUCCESS and the door's MAC. The step is
     * skipped silently if no callback was stored.
     */
    @Override
    public void onOpenSuccess(String mac) {
        if (mJsCallback != null) {
            Result result = new Result(ResultCode.OPEN_SUCCESS.code, ResultCode.OPEN_SUCCESS.msg, mac);
            mJsCallback.invoke(result.toString());
        }
        Log.e("Ins", "--onOpenSuccess--" + mac);
    }

    /**
     * Failures are also passed as the string form of a Result, so JS sees the same shape for both
     * open outcomes.
     */
    @Override
    public void onOpenFailed(int errorCode, String errorMsg) {
        if (mJsCallback != null) {
            Result result = new Result(errorCode, errorMsg);
            mJsCallback.invoke(result.toString());
        }
        Log.e("Ins", "--onOpenFailed--" + errorMsg);
    }

    /**
     * Informational events such as disconnects are only logged and do not reach JS.
     */
    @Override
    public void onOpenInfo(int code, String info) {
        Log.e("Ins", "--onOpenInfo--" + code + "--onOpenInfo--" + info);
    }

    /**
     * Unlike the open callbacks, setting results pass the Result object itself. Success always
     * uses code 20001 with the message supplied by the manager.
     */
    @Override
    public void onSettingSuccess(String info) {
        if (mJsCallback != null) {
            Result result = new Result(20001, info);
            mJsCallback.invoke(result);
        }
        Log.e("Ins", "--onSettingSuccess--" + info);

    }

    @Override
    public void onSettingFailed(int code, String info) {
        if (mJsCallback != null) {
            Result result = new Result(code, info);
            mJsCallback.invoke(result);
        }
        Log.e("Ins", "--onSettingFailed--" + info);

    }

    /**
     * Wraps the failure in a one-element list, so JS receives a list for scan failures just as it
     * does for scan results.
     */
    @Override
    public void onScanFailed(int errorCode, String errorMsg) {
        if (mScanCallback != null) {
            Result r = new Result(errorCode, errorMsg);
            List<Result> list = new ArrayList<>();
            list.add(r);
            mScanCallback.invoke(list);
        }
        Log.e("Ins", "--onScanFailed--" + errorMsg);

    }

    /*返回扫描到的数据**/
    @Override
    public void onScanSuccess(List<BleDevice> devices) {
        // Converts each BleDevice into a Device holding its name, MAC, RSSI, AID and PID. With
        // onlyNeedOne set, the first converted device is sent alone; otherwise the whole list is
        // sent. A null or empty result sends an empty list.
        if (devices != null && devices.size() > 0) {
            List<Device> jsonDevices = new ArrayList<>();
            for (BleDevice device : devices) {
                jsonDevices.add(new Device(device.getName(), device.getMac(), device.getRssi()
                        , device.getAID(), device.getPID()));
            }
            if (mScanCallback != null) {
                if (onlyNeedOne) {
                    mScanCallback.invoke(jsonDevices.get(0));
                } else {
                    mScanCallback.invoke(jsonDevices);
                }

                Log.e("Ins", "---onScanSuccess---" + jsonDevices.toString());
            }

        } else if (mScanCallback != null) {
            List<Result> list = new ArrayList<>();
            mScanCallback.invoke(list);
        }
    }


    @Override
    public void destroy() {

    }
}
