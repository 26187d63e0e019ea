/*
 * First step of the connect pipeline: for each RxBleConnection it returns the Single from
 * discoverServices, whose result is passed on to CharacteristicResolver; the BleOperation passed
 * in is not kept.
 */
package com.taldania.inble.connect;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * service disvoverer 链接后 发现设备提供的services
 *
 * */
public class ServiceDiscoverer implements Function<RxBleConnection, SingleSource<RxBleDeviceServices>>{

    @Override
    public SingleSource<RxBleDeviceServices> apply(RxBleConnection connection) {
        return connection.discoverServices();
    }

    public ServiceDiscoverer(BleOperation bleOperation) {
    }
}
