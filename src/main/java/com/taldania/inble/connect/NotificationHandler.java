/*
 * Forwards each notification payload, already on the main thread, to the listener's
 * onNotificationSuccess unchanged.
 */
package com.taldania.inble.connect;

import io.reactivex.functions.Consumer;

public class NotificationHandler implements Consumer<byte[]> {
    public final BleOperation operation;

    public NotificationHandler(BleOperation operation) {
        this.operation = operation;
    }

    @Override
    public void accept(byte[] bytes) {
        operation.getListener().onNotificationSuccess(bytes );
    }
}
