/*
 * Interprets each payload received by a BleManager session as a reply in a door-open exchange,
 * which is run by the DoorOpenManager stored as session.settingCallback. In plain-text mode the
 * first non-empty reply ends the exchange. In encrypted mode a reply equal to the serial number is
 * a handshake that triggers writing the encrypted command. Any other reply, or any exception,
 * reports the outcome and calls finish.
 */
package com.taldania.inble.connect;

import android.util.Log;

import com.taldania.inble.listener.DataListener;
import com.taldania.inble.constant.ResultCode;
import com.taldania.inble.util.CryptoUtils;
import com.taldania.inble.manager.DoorOpenManager;

import io.reactivex.functions.Consumer;

/**
 *
 *
 * 数据接收处理handler
 */
public class DataReceiveHandler implements Consumer<byte[]> {
    public final BleManager session;

    public DataReceiveHandler(BleManager session) {
        this.session = session;
    }

    @Override
    public void accept(byte[] bytes) {
        final DataListener settingCallback = session.settingCallback;
        if (settingCallback != null) {
            // settingCallback must be a DoorOpenManager; any other DataListener makes this cast
            // throw.
            DoorOpenManager manager = (DoorOpenManager) settingCallback;
            // Null or empty payloads are ignored, as is every payload while finished is true.
            if (bytes != null && bytes.length > 0 && !manager.finished) {
                if (manager.plainText) {
                    // unencrypted response
                    String msg = new String(bytes);
                    if ("OK".equals(msg)) {
                        if (manager.listener != null)
                            manager.listener.onOpenSuccess(manager.serialNo);
                    } else if ("FALSE".equals(msg)) {
                        if (manager.listener != null)
                            manager.listener.onOpenFailed(ResultCode.ILLEGAL.code, "开门失败" + msg);
                    } else {
                        if (manager.listener != null)
                            manager.listener.onOpenFailed(ResultCode.ILLEGAL.code, "开门失败" + msg);
                    }
                    manager.finish();
                } else {
                    try {
                        // Decrypted with manager.key; a decryption or encryption failure lands in
                        // the catch below, which ends the exchange.
                        String msg = new String(CryptoUtils.decrypt(bytes, manager.key));
                        Log.e("Ins", "---->> " + msg + "-----");
                        Log.e("Ins", "----receive---" + msg);
                        if (msg.equals(manager.openInfo.getSerialNo())) {
                            // device echoed the serial number: send the encrypted command
                            BleManager bleManager = DoorOpenManager.bleManager;
                            byte[] command = CryptoUtils.encrypt(manager.buildCommand(manager.openInfo), manager.key);
                            Log.e("Ins", "正式写入数据");
                            // No finish here, so the exchange stays open for the device's reply to
                            // this command; the write goes through the static
                            // DoorOpenManager.bleManager, not through session.
                            bleManager.writeData(command);
                        } else {
                            if ("OK".equals(msg)) {
                                if (manager.listener != null)
                                    manager.listener.onOpenSuccess(manager.openInfo.getSerialNo() == null ? "" : manager.openInfo.getSerialNo());
                            } else if ("FALSE".equals(msg)) {
                                if (manager.listener != null)
                                    manager.listener.onOpenFailed(ResultCode.ILLEGAL.code, "开门失败");
                            } else {
                                Log.e("Ins", "----msg---" + msg);
                                if (manager.listener != null)
                                    manager.listener.onOpenFailed(ResultCode.ILLEGAL.code, "非法开门");
                            }
                            manager.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (manager.listener != null)
                            manager.listener.onOpenFailed(ResultCode.ILLEGAL.code, "开门失败: " + e.getMessage());
                        manager.finish();
                    }
                }
            }
        }
    }
}
