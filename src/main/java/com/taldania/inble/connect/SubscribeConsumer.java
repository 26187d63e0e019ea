/*
 * Serves as the doOnSubscribe hook in BleManager.connect and receives each new subscription's
 * Disposable without acting on it.
 */
package com.taldania.inble.connect;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SubscribeConsumer implements Consumer<Disposable> {
    public SubscribeConsumer(BleManager manager) {
    }

    @Override
    public void accept(Disposable disposable) {

    }
}
