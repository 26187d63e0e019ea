package com.taldania.inble.connect;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleDeviceServices;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.UUID;

public class CharacteristicResolver implements Function<RxBleDeviceServices, SingleSource<BluetoothGattCharacteristic>> {

    /**
     * Picks the fixed write characteristic from the discovered services; a device without it
     * fails the connect chain.
     */
    @Override
    public SingleSource<BluetoothGattCharacteristic> apply(RxBleDeviceServices services) {
        return services.getCharacteristic( UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e") );
    }

    public CharacteristicResolver(BleOperation bleOperation) {
    }
}
