/*
 * No-op hook for session notification streams; both the stream and the BleManager argument are
 * ignored.
 */
package com.taldania.inble.connect;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class SessionObservableSink implements Consumer<Observable<byte[]>> {

    public SessionObservableSink(BleManager bleManager) {
    }

    @Override
    public void accept(Observable<byte[]> notificationSetupMode) {
    }
}
