/*
 * Handles each characteristic that the BleManager connect chain emits: it subscribes a
 * notification pipeline on the shared connection and, if the characteristic is writable, reports
 * the connection and writes the first command. Flags on the DoorOpenManager choose that command,
 * checked in this order: settingData in setting mode, an open@ command for directOpen, getinfo@key
 * for names starting with SMU-, and otherwise an encrypted SET_NEWKEY packet. Writes go through
 * DoorOpenManager.bleManager, and their results return through the writeCallback handling in
 * BleManager.writeData.
 */
package com.taldania.inble.connect;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.taldania.inble.constant.CommandCode;
import com.taldania.inble.constant.ResultCode;
import com.taldania.inble.util.CryptoUtils;
import com.taldania.inble.ext.OnOpenListener;
import com.taldania.inble.manager.DoorOpenManager;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ConnectionReceivedConsumer implements Consumer<BluetoothGattCharacteristic> {
    public final BleManager manager;

    public ConnectionReceivedConsumer(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void accept(BluetoothGattCharacteristic characteristic) {
        BleManager manager = this.manager;
        Log.e("Ins", "------- onConnectionReceived " + characteristic.getUuid().toString() + "---");
        Observable<RxBleConnection> connectionObservable = manager.connectionObservable;
        if (connectionObservable != null) {
            // Each call subscribes one more notification pipeline on the shared connection and
            // adds it to the connection's composite, so onConnectionError or the next connect
            // cancels it.
            Disposable disposable = connectionObservable.flatMap(new NotificationSetupFunction(manager))
                    .doOnNext(new NotificationSetupConsumer(manager)).flatMap(new NotificationFlatMapper(manager))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NotificationReceivedConsumer(manager), new NotificationFailedConsumer(manager));
            manager.disposables.add(disposable);
        }
        // characteristic supports write or write without response
        if ((characteristic.getProperties() & 0xc) != 0) {
            if (manager.connectCallback != null) {
                RxBleDevice device = manager.bleDevice;
                DoorOpenManager doorOpenManager = (DoorOpenManager) manager.connectCallback;
                if (doorOpenManager.openListener != null) {
                    Log.e("Ins", "---连接成功");
                    // Reported before the name check, so a null name appears in the message as the
                    // text null.
                    doorOpenManager.openListener.onOpenInfo(ResultCode.CONNECT_SUCCESS.code,
                            device.getName() + "已连接成功");
                    // A device without a name is treated as an illegal open and its connection is
                    // closed; an empty name writes nothing and leaves the connection open.
                    if (device.getName() != null) {
                        String name = device.getName();
                        if (!name.isEmpty()) {
                            if (doorOpenManager.settingMode) {
                                // Setting mode writes settingData as bytes in the platform default
                                // charset; without settingData, onSettingFailed reports
                                // INVALID_INPUT and the connection stays open.
                                if (doorOpenManager.settingData != null) {
                                    Log.e("Ins", "---开始写入");
                                    BleManager bleManager = DoorOpenManager.bleManager;
                                    String settingData = doorOpenManager.settingData;
                                    bleManager.writeData(settingData.getBytes());
                                } else {
                                    OnOpenListener listener = doorOpenManager.openListener;
                                    if (listener != null) {
                                        ResultCode code = ResultCode.INVALID_INPUT;
                                        listener.onSettingFailed(code.code, code.msg);
                                    }
                                }
                            } else if (doorOpenManager.directOpen) {
                                BleManager bleManager = DoorOpenManager.bleManager;
                                // The name is upper-cased: a1b2c3d4e5f6 gives open@A1B2C3D4E5F6.
                                String command = "open@" + device.getName().toUpperCase();
                                bleManager.writeData(command.getBytes());
                            } else if (name.startsWith("SMU-")) {
                                BleManager bleManager = DoorOpenManager.bleManager;
                                bleManager.writeData("getinfo@key".getBytes());
                            } else {
                                Log.e("Ins", "---开始写入 加密");
                                // A new key is generated and its encoded form is stored on the
                                // manager before the write; newKey's bytes are sent inside a
                                // SET_NEWKEY packet encrypted with the current secretKey.
                                doorOpenManager.encodedNewKey = CryptoUtils.encodeKey(doorOpenManager.newKey = CryptoUtils.generateKey());
                                try {
                                    byte[] data = CryptoUtils.encrypt(CryptoUtils.buildPacket(CommandCode.SET_NEWKEY.command,
                                            doorOpenManager.newKey.getBytes()), doorOpenManager.secretKey);
                                    BleManager bleManager = DoorOpenManager.bleManager;
                                    Log.e("Ins", "正式写入数据");
                                    bleManager.writeData(data);
                                } catch (Exception e) {
                                    Log.e("Ins", "异常" + e.getMessage());
                                    doorOpenManager.openListener.onOpenFailed(ResultCode.EXCEPTIONS.code,
                                            e.getMessage() == null ? ResultCode.EXCEPTIONS.msg : e.getMessage());
                                    doorOpenManager.closeConnection();
                                }
                            }
                        }
                    } else {
                        Log.e("Ins", "----非法开启");
                        doorOpenManager.openListener.onOpenInfo(ResultCode.ILLEGAL.code,
                                "非法开启 " + device.getMacAddress() + " 设备");
                        doorOpenManager.closeConnection();
                    }
                }
            }
            // Logged for every writable characteristic, whether or not a connectCallback is set.
            Log.e("Ins", "-------准备写入---" + manager.bleDevice.getName() + "---" + manager.bleDevice.getMacAddress());
        }
    }
}
