/*
 * Subscribe hook of the connect pipeline; it ignores both the operation and the disposable it
 * receives.
 */
package com.taldania.inble.connect;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class DisposableSink implements Consumer<Disposable> {

    public DisposableSink(BleOperation bleOperation) {
    }

    @Override
    public void accept(Disposable disposable) {
    }
}
