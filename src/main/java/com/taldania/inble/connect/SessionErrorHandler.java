/*
 * Error handler for a BleManager session. When its callback is a DoorOpenManager with a listener,
 * a disconnect is reported through onOpenInfo with DISCONNECTED, and any other error through
 * onOpenFailed with EXCEPTIONS. Then session.onConnectionError receives the throwable in every
 * case, even with no callback set.
 */
package com.taldania.inble.connect;

import com.taldania.inble.listener.DataListener;
import com.taldania.inble.constant.ResultCode;
import com.taldania.inble.manager.DoorOpenManager;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.functions.Consumer;

public class SessionErrorHandler implements Consumer<Throwable> {
    public final BleManager session;

    public SessionErrorHandler(BleManager session) {
        this.session = session;
    }

    @Override
    public void accept(Throwable throwable) {

        final DataListener settingCallback = session.settingCallback;
        if (settingCallback != null) {
            DoorOpenManager manager = (DoorOpenManager) settingCallback;
            if (throwable instanceof BleDisconnectedException) {
                if (manager.listener != null)
                    manager.listener.onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接");
            } else {
                if (manager.listener != null)
                    manager.listener.onOpenFailed(ResultCode.EXCEPTIONS.code, throwable.getMessage() == null ? ResultCode.EXCEPTIONS.msg : throwable.getMessage());
            }
        }
        session.onConnectionError(throwable);
    }
}
