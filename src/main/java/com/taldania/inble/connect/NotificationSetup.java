/*
 * Enables notifications on one fixed characteristic UUID of the connected device and returns the
 * observable of notification streams, which ObservableCaster flattens; the constructor argument is
 * unused.
 */
package com.taldania.inble.connect;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.UUID;

public class NotificationSetup implements Function<RxBleConnection, Observable<Observable<byte[]>>> {

    @Override
    public Observable<Observable<byte[]>> apply(RxBleConnection connection) {
        return connection.setupNotification( UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e") );
    }

    public NotificationSetup(BleOperation bleOperation) {
    }
}
