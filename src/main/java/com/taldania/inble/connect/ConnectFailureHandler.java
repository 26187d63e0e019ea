/*
 * Error end of the connect pipeline: it logs and forwards the throwable as onConnectFailed,
 * without tearing down the connection.
 */
package com.taldania.inble.connect;

import android.util.Log;

import io.reactivex.functions.Consumer;

public class ConnectFailureHandler implements Consumer<Throwable> {
    public final BleOperation operation;

    public ConnectFailureHandler(BleOperation operation) {
        this.operation = operation;
    }

    @Override
    public void accept(Throwable throwable) {
        Log.e("Ins", "onConnectionFailure");
        operation.getListener().onConnectFailed(throwable);
    }
}
