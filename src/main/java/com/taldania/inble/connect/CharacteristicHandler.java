/*
 * Runs for each characteristic the connect pipeline delivers, on the main thread. It subscribes to
 * notifications on the shared connection, routing data to NotificationHandler and errors to
 * NotificationErrorHandler. It then reports onConnectSuccess when the characteristic accepts
 * writes.
 */
package com.taldania.inble.connect;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class CharacteristicHandler implements Consumer<BluetoothGattCharacteristic> {
    public final BleOperation operation;

    public CharacteristicHandler(BleOperation operation) {
        this.operation = operation;
    }

    @Override
    public void accept(BluetoothGattCharacteristic characteristic) {
        Log.e("Ins", "------- onConnectionReceived " + characteristic.getUuid().toString() + "---");
        Observable<RxBleConnection> connection = operation.connection;
        if (connection != null) {
            // Each call adds another notification subscription on the same shared link;
            // NotificationSetup emits an inner observable, which ObservableCaster flattens into
            // byte arrays.
            Disposable disposable = connection.flatMap(new NotificationSetup(operation))
                    .doOnNext(new ObservableSink(operation))
                    .flatMap(new ObservableCaster(operation))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NotificationHandler(operation), new NotificationErrorHandler(operation));
            operation.disposables.add(disposable);
        }
        // write / write without response
        if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
            operation.getListener().onConnectSuccess(operation.bleDevice);
            Log.e("Ins", "-------写入---" + characteristic.getUuid().toString() + "---");
        }
    }
}
