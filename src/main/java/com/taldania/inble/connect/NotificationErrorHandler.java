/*
 * Error end of the notification subscription: it reports onNotificationFailed, logs a disconnect,
 * then calls release, which signals disconnect and cancels the connection pipelines and writes.
 */
package com.taldania.inble.connect;

import android.util.Log;

import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.functions.Consumer;

public class NotificationErrorHandler implements Consumer<Throwable> {
    public final BleOperation operation;

    public NotificationErrorHandler(BleOperation operation) {
        this.operation = operation;
    }

    @Override
    public void accept(Throwable throwable) {
        operation.getListener().onNotificationFailed( throwable );
        if (throwable instanceof BleDisconnectedException) {
            Log.e( "Ins", "==>Disconnected" );
        }
        operation.release();
    }
}
