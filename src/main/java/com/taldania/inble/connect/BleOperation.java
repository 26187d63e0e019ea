/*
 * Drives one BLE peripheral through RxAndroidBle. Scanning collects one result per device and
 * reports them as a BleDevice list when the scan ends. Connect builds a single shared connection
 * observable that service discovery, notification setup and writes all subscribe to. Outcomes
 * reach the OnOperationListener set by callback, which must be set before any result arrives.
 * Subscriptions live in disposables so that release or a new connect can cancel them, and
 * disconnectSignal ends the shared connection. The static bleClient must be set before scan or
 * connect.
 */
package com.taldania.inble.connect;

import android.util.Log;

import com.taldania.inble.constant.ScanConfig;
import com.taldania.inble.entity.BleDevice;
import com.taldania.inble.ext.IOperation;
import com.taldania.inble.ext.OnOperationListener;
import com.jakewharton.rx.ReplayingShare;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BleOperation implements IOperation {
    /**
     * Orders results by MAC string, lexicographically, so "11:22:..." sorts before "AA:BB:...";
     * scan applies it after each new device is added, so the reported list stays ordered by
     * address.
     */
    public static final Comparator<ScanResult> scanResultComparator = new Comparator<ScanResult>() {

        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {
            return lhs.getBleDevice().getMacAddress().compareTo(rhs.getBleDevice().getMacAddress());
        }
    };

    /**
     * Static and assigned outside this class; while it is null, scan does nothing and connect
     * reports onConnectFailed.
     */
    public static RxBleClient bleClient;

    /**
     * Filled on the main thread by the scan consumer and read by doFinally; cleared at the start
     * of each new scan, and holds one entry per device.
     */
    public ArrayList<ScanResult> scanResults = new ArrayList<>();

    /**
     * Set while a scan runs and reset to null by doFinally; scan tests it to decide between
     * starting and stopping.
     */
    public Disposable scanSubscription;
    public OnOperationListener listener;
    public RxBleDevice bleDevice;
    /**
     * Created anew by each connect and holds the connect pipeline, notification subscriptions and
     * writes; clear cancels them all while leaving the container usable.
     */
    public CompositeDisposable disposables;
    /**
     * The shared link: ReplayingShare lets discovery, notifications and writes reuse one GATT
     * connection and hands the last RxBleConnection to late subscribers. Null means no connection
     * has been built.
     */
    public Observable<RxBleConnection> connection;
    /**
     * Emitting true completes current subscriptions to connection through takeUntil; as a
     * PublishSubject it reaches only current subscribers, so an earlier signal does not end a
     * later connect.
     */
    public PublishSubject<Boolean> disconnectSignal = PublishSubject.create();
    public Disposable connectionStateSubscription;


    @Override
    public void write(byte[] data) {
        writeBytes( data );
    }

    @Override
    public void write(String content) {
        // getBytes encodes with the platform default charset.
        writeBytes( content.getBytes() );
    }

    @Override
    public void connect(String macAddress) {
        if (bleClient != null) {
            final RxBleDevice rxDevice = bleClient.getBleDevice( macAddress );
            if (rxDevice != null) {
                //success -> connection
                this.bleDevice = rxDevice;
                // An already connected device, or the connection of an earlier connect, is torn down
                // first: signal disconnect, cancel old subscriptions, drop the shared connection.
                boolean connected = bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
                if (connected || connection != null) {
                    Log.e("Ins", "设备已连接....先断开连接");
                    notifyDisconnect();
                    if(disposables != null){
                        disposables.clear();
                    }
                    connection = null;
                }
                //reconnect
                disposables = new CompositeDisposable();
                if (connectionStateSubscription != null && !connectionStateSubscription.isDisposed()) {
                    connectionStateSubscription.dispose();
                }
                // establishConnection(false) connects directly instead of waiting for the device
                // to appear; takeUntil ends it on the next disconnectSignal, and ReplayingShare
                // keeps one link for all subscribers until the last one unsubscribes.
                connection = rxDevice.establishConnection( false ).takeUntil( disconnectSignal ).compose(ReplayingShare.instance());
                // The teardown above finishes asynchronously, and RxAndroidBle disconnects before it
                // connects again, so after it the new connection is subscribed even though the device
                // still reports CONNECTED. Only a device connected without that teardown is not.
                if( !connected && bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED){
                    Log.e("Ins", "设备已连接....先断开连接");
                    notifyDisconnect();
                    // In this branch the pipeline is not subscribed, so this call opens no link;
                    // the caller learns the state only through connectionStateSubscription.
                    if(disposables != null)disposables.dispose();
                }else{
                    if(connection != null){
                        // Order matters: discover services, resolve the characteristic, then hand
                        // it to CharacteristicHandler on the main thread, which starts
                        // notifications and reports onConnectSuccess; an error anywhere in the
                        // chain reaches ConnectFailureHandler.
                        final Disposable disposable = connection.flatMapSingle(
                                new ServiceDiscoverer(this)
                        ).flatMapSingle(new CharacteristicResolver(this))
                                .observeOn( AndroidSchedulers.mainThread() )
                                .doOnSubscribe( new DisposableSink(this) )
                                .subscribe( new CharacteristicHandler(this), new ConnectFailureHandler(this) );
                        disposables.add( disposable );
                    }
                }
                // Reports each connection state change of this device on the main thread. It is
                // kept outside disposables, so release does not stop it; only the next connect
                // disposes it.
                connectionStateSubscription = rxDevice.observeConnectionStateChanges()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(connectionState -> {
                            getListener().onConnectionStateChanged(connectionState);
                            Log.e( "Ins", connectionState.toString() );
                        });


            } else {
                // failure  connect MAC error
                getListener().onConnectFailed(new Throwable("Mac Address is wrong"));
            }
        } else {
            // The failure goes to the listener, so a listener must already be set or getListener
            // throws.
            getListener().onConnectFailed(new Throwable("please init the ble manager"));
        }
    }

    @Override
    public void callback(OnOperationListener listener) {
        // Must be called before scan, connect or write produce a result, since each callback goes
        // through getListener.
        this.listener = listener;
    }

    @Override
    public void disconnect() {
        // Only emits the signal; the subscriptions in disposables and the connection field stay
        // until release or the next connect.
        notifyDisconnect();
    }

    @Override
    public void stopScan() {
        // Disposing triggers doFinally in scan, which still reports the devices found so far
        // through onScanSuccess and resets scanSubscription.
        if (scanSubscription != null) {
            scanSubscription.dispose();
        }
    }

    @Override
    public void scan(boolean usePrecondition, Long scanTime) {
        // The same call toggles: while a scan runs it stops it and doFinally reports the results,
        // otherwise it starts a new scan.
        boolean isScanning = scanSubscription != null;
        if (isScanning) {
            //is scanning ....stop scan
            if (scanSubscription != null) {
                scanSubscription.dispose();
            }
        } else {
            Observable<ScanResult> scanObservable = null;
            // With usePrecondition the scan ends itself after scanTime milliseconds, so 10000
            // gives a ten-second scan; without it scanTime is unused and the scan runs until
            // stopScan or the next scan call.
            if (usePrecondition) {
                if (bleClient != null) {
                    scanObservable = bleClient.scanBleDevices( ScanConfig.SCAN_SETTINGS, ScanConfig.SERVICE_FILTER, ScanConfig.MANUFACTURER_FILTER )
                            .take( scanTime, TimeUnit.MILLISECONDS );
                }
            } else {
                if (bleClient != null) {
                    scanObservable = bleClient.scanBleDevices( ScanConfig.SCAN_SETTINGS, ScanConfig.SERVICE_FILTER, ScanConfig.MANUFACTURER_FILTER );
                }
            }

            // When bleClient is null, no scan starts and nothing is reported.
            if (scanObservable != null) {
                scanResults.clear();
                scanSubscription = scanObservable
                        .observeOn( AndroidSchedulers.mainThread() )
                        .doFinally( new Action() {
                            @Override
                            public void run() {
                                scanSubscription = null;
                                ArrayList<BleDevice> devices = new ArrayList<>();
                                for (ScanResult result : scanResults) {
                                    devices.add( new BleDevice( result.getBleDevice().getName()
                                            , result.getBleDevice().getMacAddress()
                                            , result.getRssi()
                                            , 0
                                            , result.getScanRecord() ) );
                                }
                                BleOperation.this.getListener().onScanSuccess(devices);
                            }
                        } )
                        .subscribe( new Consumer<ScanResult>() {
                            @Override
                            public void accept(ScanResult scanResult) {
                                ArrayList<ScanResult> results = BleOperation.this.scanResults;
                                // replace the result of an already found device
                                for (int index = 0; index < results.size(); index++) {
                                    if (results.get( index ).getBleDevice().equals( scanResult.getBleDevice() )) {
                                        results.set( index, scanResult );
                                        return;
                                    }
                                }
                                // A new device is appended and the whole list is re-sorted by MAC.
                                results.add( scanResult );
                                Collections.sort( results, scanResultComparator );
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Only a BleScanException reaches onScanFailed; other errors end
                                // the scan with only the onScanSuccess from doFinally.
                                if (throwable instanceof BleScanException) {
                                    getListener().onScanFailed( (BleScanException) throwable );
                                }
                            }
                        } );
            }
        }
    }

    @Override
    public void release() {
        // Ends the shared link and drops it so writeBytes does nothing, then cancels pending
        // pipelines while keeping disposables reusable.
        notifyDisconnect();
        if( connection != null){
            connection = null;
        }
        if(disposables != null){
            disposables.clear();
        }
    }

    public final void notifyDisconnect() {
        if (disconnectSignal != null) {
            disconnectSignal.onNext( true );
        }
    }

    public final void writeBytes(byte[] bytes) {
        // Without a connection the write is dropped and no callback fires.
        if (connection != null) {
            // firstOrError takes the current link from ReplayingShare, or waits for one, and fails
            // if the connection ends without emitting.
            final Disposable writeDisposable = connection.firstOrError()
                    .flatMap(new Function<RxBleConnection, Single<byte[]>>() {
                        @Override
                        public Single<byte[]> apply(RxBleConnection rxBleConnection) {
                            // Writes to one fixed characteristic UUID; a write error is reported
                            // and then release tears down the whole connection.
                            return rxBleConnection.writeCharacteristic( UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"), bytes );
                        }
                    })
                    .delay( 200, TimeUnit.MILLISECONDS )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .subscribe( new Consumer<byte[]>() {
                        @Override
                        public void accept(byte[] bytes) {
                            BleOperation.this.getListener().onWriteSuccess(bytes);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            BleOperation.this.getListener().onWriteFailed(throwable);
                            if (throwable instanceof BleDisconnectedException) {
                                Log.e( "Ins", "==>Disconnected" );
                            }
                            BleOperation.this.release();
                        }
                    } );

            // Tracked so that release or a new connect cancels a pending write.
            disposables.add( writeDisposable );
        }

    }

    public final OnOperationListener getListener() {
        // Throws instead of returning null, so every callback path fails at once if callback was
        // never called.
        if (listener == null) {
            throw new NullPointerException("Please set OnOperationListener");
        } else {
            return listener;
        }
    }

    /**
     * Holds an eagerly built shared instance, created when the holder class is first used.
     */
    public static class SingletonHolder {
        public static BleOperation instance = new BleOperation();
    }

}
