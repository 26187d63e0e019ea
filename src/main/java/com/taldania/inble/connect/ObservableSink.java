/*
 * Per-item hook in the notification chain; it does nothing with the notification observable or
 * with its constructor argument.
 */
package com.taldania.inble.connect;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class ObservableSink implements Consumer<Observable<byte[]>> {

    public ObservableSink(BleOperation bleOperation) {
    }

    @Override
    public void accept(Observable<byte[]> notifications) {
    }
}
