/*
 * Logs a failure of the BleManager connect chain and passes the throwable to handleError on
 * connectCallback, which is cast to DoorOpenManager; with no callback set, the error is only
 * logged.
 */
package com.taldania.inble.connect;

import android.util.Log;

import com.taldania.inble.manager.DoorOpenManager;

import io.reactivex.functions.Consumer;

public class ConnectionFailedConsumer implements Consumer<Throwable> {
    public final BleManager manager;
    public ConnectionFailedConsumer(BleManager manager) {
        this.manager = manager;
    }
    @Override
    public void accept(Throwable throwable) {
        Log.e("Ins", "onConnectionFailure");
        if (manager.connectCallback != null) {
            ((DoorOpenManager) manager.connectCallback).handleError(throwable);
        }
    }
}
