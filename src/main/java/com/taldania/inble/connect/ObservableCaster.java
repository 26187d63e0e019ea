/*
 * Casts each emitted object to a byte-array observable so flatMap can merge the notification
 * payloads; an input that is not an Observable throws ClassCastException.
 */
package com.taldania.inble.connect;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ObservableCaster implements Function<Object, Observable<byte[]>> {

    @Override
    public Observable<byte[]> apply(Object notifications) {
        return (Observable<byte[]>) notifications;
    }

    public ObservableCaster(BleOperation bleOperation) {

    }
}
