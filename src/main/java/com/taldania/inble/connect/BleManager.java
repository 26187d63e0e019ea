/*
 * Drives Bluetooth LE scanning, connecting and writing for a DoorOpenManager, and reports results
 * through the OnOpenListener that the DoorOpenManager holds; the listener fields used here are
 * cast to DoorOpenManager. startScan collects one result per device and, when the scan ends, sorts
 * and filters them, then either returns the list or asks the manager to open the first match.
 * connect builds one shared connection stream that ends when disconnectSubject emits. Service
 * discovery and a characteristic read on that stream feed ConnectionReceivedConsumer, which sets
 * up notifications and sends the first command through writeData. bleClient must be set before
 * scanning or connecting, and connect must run before writeData, because writes reuse
 * connectionObservable and the disposables composite that connect creates.
 */
package com.taldania.inble.connect;

import android.util.Log;
import android.util.SparseArray;

import com.taldania.inble.comparator.HexUtil;
import com.taldania.inble.comparator.RssiComparator;
import com.taldania.inble.config.RoleEnum;
import com.taldania.inble.constant.ResultCode;
import com.taldania.inble.constant.ScanConfig;
import com.taldania.inble.entity.BleDevice;
import com.taldania.inble.ext.OnOpenListener;
import com.taldania.inble.listener.ConnectionListener;
import com.taldania.inble.listener.DataListener;
import com.taldania.inble.listener.ScanListener;
import com.taldania.inble.listener.StateListener;
import com.taldania.inble.manager.DoorOpenManager;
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

public class BleManager {

    /**
     * Must be assigned before use: when it is null, startScan does nothing and connect reports an
     * initialization error through handleError.
     */
    public RxBleClient bleClient;
    public RxBleDevice bleDevice;
    /**
     * Holds the latest ScanResult for each device in MAC-address order; it is cleared when a scan
     * subscribes and turned into BleDevice objects when the scan ends.
     */
    public ArrayList<ScanResult> scanResults = new ArrayList<>();
    /**
     * Non-null while a scan subscription is live; startScan uses it as its running flag and
     * doFinally resets it to null.
     */
    public Disposable scanDisposable;
    /**
     * Watches the connection state of the current device; connect disposes the previous watcher
     * before replacing it, so only one reports at a time.
     */
    public Disposable connectionStateDisposable;
    /**
     * Shared connection stream created by connect and replayed to late subscribers; it is null
     * before the first connect and after onConnectionError, and then writeData only logs.
     */
    public Observable<RxBleConnection> connectionObservable;
    /**
     * Collects the subscriptions that belong to the current connection (connect chain,
     * notifications, writes); every connect creates a new composite and teardown clears it.
     */
    public CompositeDisposable disposables;
    //是否主动断开连接
    public PublishSubject<Boolean> disconnectSubject = PublishSubject.create();
    /**
     * Each of these listeners is cast to DoorOpenManager when a scan, connection or write event
     * arrives, so any other implementation fails with a ClassCastException at that point.
     */
    public ScanListener scanCallback;
    public ConnectionListener connectCallback;
    public DataListener settingCallback;
    public StateListener writeCallback;

    /**
     * Holds a shared BleManager, created when InstanceHolder is first initialized.
     */
    public static class InstanceHolder {
        public static BleManager instance = new BleManager();
    }

    /**
     * Works as a toggle: if a scan is running it is disposed, which runs doFinally and delivers
     * whatever was collected; otherwise a new scan starts. With scanOnce the scan stops after
     * scantime milliseconds, and scantime is unboxed there, so it must be non-null; without
     * scanOnce the scan runs until startScan is called again.
     */
    public void startScan(boolean scanOnce, Long scantime) {
        boolean isScanning = scanDisposable != null;

        if (isScanning) {
            if (scanDisposable != null) {
                scanDisposable.dispose();
            }
        } else {
            Observable<ScanResult> scanObservable = null;
            if (scanOnce) {
                scanObservable = bleClient == null ? null : bleClient.scanBleDevices(
                        ScanConfig.SCAN_SETTINGS,
                        ScanConfig.SERVICE_FILTER,
                        ScanConfig.MANUFACTURER_FILTER
                ).take(scantime, TimeUnit.MILLISECONDS);
            } else {
                scanObservable = bleClient == null ? null : bleClient.scanBleDevices(
                        ScanConfig.SCAN_SETTINGS,
                        ScanConfig.SERVICE_FILTER,
                        ScanConfig.MANUFACTURER_FILTER
                );
            }

            if (scanObservable != null) {
                // Cleared only when a new scan actually subscribes, so the previous scan's results
                // stay readable until then.
                this.scanResults.clear();

                scanDisposable = scanObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Reset before any listener is called, so a listener that calls
                                // startScan starts a fresh scan instead of stopping one.
                                scanDisposable = null;
                                ArrayList<BleDevice> deviceList = new ArrayList<>();
                                for (ScanResult scanResult : scanResults) {
                                    deviceList.add(new BleDevice(scanResult.getBleDevice().getName(), scanResult.getBleDevice().getMacAddress(), scanResult.getRssi(), 0, scanResult.getScanRecord()));
                                }

                                if (scanCallback != null) {
                                    DoorOpenManager manager = (DoorOpenManager) scanCallback;
                                    if (!deviceList.isEmpty()) {
                                        // Sorted with RssiComparator before filtering, so every
                                        // list passed on and each get(0) pick below follow that
                                        // order.
                                        Collections.sort(deviceList, new RssiComparator());
                                        // In scanOnly mode the devices are returned and none is
                                        // opened; only devices with a non-empty name are reported,
                                        // so a non-empty scan can still give an empty list.
                                        if (manager.scanOnly) {
                                            ArrayList<BleDevice> namedDevices = new ArrayList<>();
                                            for (BleDevice device : deviceList) {
                                                if (device.getName() != null && !device.getName().isEmpty()) {
                                                    namedDevices.add(device);
                                                }
                                            }
                                            OnOpenListener listener = manager.openListener;
                                            if (listener != null) {
                                                listener.onScanSuccess(namedDevices);
                                            }
                                        } else {
                                            // only devices whose name is 12 hex digits
                                            ArrayList<BleDevice> hexNamedDevices = new ArrayList<>();
                                            // For example A1b2C3d4E5f6 passes, while SMU-1234 or
                                            // an 11-digit name does not.
                                            for (BleDevice device : deviceList) {
                                                if (device.getName() != null && !device.getName().isEmpty()
                                                        && device.getName().matches("^[A-Fa-f0-9]{12}$")) {
                                                    hexNamedDevices.add(device);
                                                }
                                            }
                                            if (!hexNamedDevices.isEmpty()) {
                                                if ("All".equals(null)) {
                                                    ArrayList<BleDevice> matchedDevices = new ArrayList<>();
                                                    for (BleDevice device : hexNamedDevices) {
                                                        if (manager.userInfo.getId() != null && manager.userInfo.getRole() != null
                                                                && device.getScanRecord().getManufacturerSpecificData() != null) {
                                                            SparseArray<byte[]> manufacturerData = device.getScanRecord()
                                                                    .getManufacturerSpecificData();
                                                            for (int i = 0; i < manufacturerData.size(); i++) {
                                                                String hex = HexUtil.bytesToHex(manufacturerData.valueAt(i));
                                                                Log.e("Ins", "----[" + hex + "-----]");
                                                                if (manager.userInfo.getRole() == RoleEnum.SECURITY) {
                                                                    if (hex.length() >= 16 && (manager.userInfo.getId()
                                                                            .equals(hex.substring(8, 16))
                                                                            || "00000000".equals(hex.substring(8, 16)))) {
                                                                        matchedDevices.add(device);
                                                                    }
                                                                } else if (manager.userInfo.getRole() == RoleEnum.MANAGER
                                                                        && hex.length() >= 8 && (manager.userInfo.getId()
                                                                        .equals(hex.substring(0, 8))
                                                                        || "00000000".equals(hex.substring(0, 8)))) {
                                                                    matchedDevices.add(device);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    Log.e("Ins", matchedDevices.toString());
                                                    if (matchedDevices.size() > 0) {
                                                        manager.openDevice(matchedDevices.get(0).getName(),
                                                                matchedDevices.get(0).getMac());
                                                    } else {
                                                        OnOpenListener listener = manager.openListener;
                                                        if (listener != null) {
                                                            ResultCode code = ResultCode.DEVICE_NOT_FOUND;
                                                            listener.onOpenInfo(code.code, code.msg);
                                                        }
                                                    }
                                                } else {
                                                    // Keeps the devices whose name appears in
                                                    // manager.deviceNames; the first of them in
                                                    // RssiComparator order is the one opened.
                                                    ArrayList<BleDevice> matchedDevices = new ArrayList<>();
                                                    for (BleDevice device : hexNamedDevices) {
                                                        if (device.getName() != null && !device.getName().isEmpty()
                                                                && manager.deviceNames.contains(device.getName())) {
                                                            matchedDevices.add(device);
                                                        }
                                                    }
                                                    if (!matchedDevices.isEmpty()) {
                                                        // directOpen chooses openDeviceDirectly over
                                                        // openDevice; the same flag later decides in
                                                        // ConnectionReceivedConsumer that an open@ command
                                                        // is written after connecting.
                                                        if (manager.directOpen) {
                                                            manager.openDeviceDirectly(matchedDevices.get(0).getName(),
                                                                    matchedDevices.get(0).getMac());
                                                        } else {
                                                            manager.openDevice(matchedDevices.get(0).getName(),
                                                                    matchedDevices.get(0).getMac());
                                                        }
                                                    } else {
                                                        // Hex-named devices were seen, but none is listed in
                                                        // deviceNames, so nothing is opened.
                                                        OnOpenListener listener = manager.openListener;
                                                        if (listener != null) {
                                                            ResultCode code = ResultCode.DEVICE_NOT_FOUND;
                                                            listener.onOpenInfo(code.code, code.msg);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Devices were seen but none had a 12-hex-digit
                                                // name; this is reported as DEVICE_NOT_FOUND, as
                                                // opposed to NO_DEVICE when nothing was seen at all.
                                                OnOpenListener listener = manager.openListener;
                                                if (listener != null) {
                                                    ResultCode code = ResultCode.DEVICE_NOT_FOUND;
                                                    listener.onOpenInfo(code.code, code.msg);
                                                }
                                            }
                                        }
                                    } else if (manager.scanOnly) {
                                        OnOpenListener listener = manager.openListener;
                                        if (listener != null) {
                                            listener.onScanSuccess(deviceList);
                                        }
                                    } else {
                                        OnOpenListener listener = manager.openListener;
                                        if (listener != null) {
                                            ResultCode code = ResultCode.NO_DEVICE;
                                            listener.onOpenInfo(code.code, code.msg);
                                        }
                                    }
                                }
                            }
                        })
                        .subscribe(new Consumer<ScanResult>() {
                            @Override
                            public void accept(ScanResult scanResult) {
                                // Keeps one entry per device: a repeated advertisement replaces
                                // the stored result in place, which refreshes RSSI and scan
                                // record, and returns without re-sorting because the MAC, and so
                                // the position, has not changed.
                                for (int i = 0; i < scanResults.size(); i++) {
                                    if (scanResults.get(i).getBleDevice().equals(scanResult.getBleDevice())) {
                                        scanResults.set(i, scanResult);
                                        return;
                                    }

                                }

                                // A new device is appended and the list is re-sorted by MAC; for
                                // example, seeing B, then A, then B again leaves [A, B] holding
                                // B's latest result.
                                scanResults.add(scanResult);
                                Collections.sort(scanResults, macComparator);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Only a BleScanException reaches onScanFailed, with its message
                                // or the EXCEPTIONS default; doFinally still runs afterwards, so
                                // the listener can also get the result callbacks for devices
                                // collected before the error.
                                if (throwable instanceof BleScanException && scanCallback != null) {
                                    BleScanException scanException = (BleScanException) throwable;
                                    OnOpenListener listener = ((DoorOpenManager) scanCallback).openListener;
                                    if (listener != null) {
                                        listener.onScanFailed(ResultCode.EXCEPTIONS.code,
                                                scanException.getMessage() == null ? ResultCode.EXCEPTIONS.msg
                                                        : scanException.getMessage());
                                    }
                                }
                            }
                        });
            }

        }

    }


    /**
     * Compares MAC strings with String.compareTo, so the order is lexicographic and
     * case-sensitive; for example 0A:… sorts before 1B:….
     */
    public static final Comparator<ScanResult> macComparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult scanResult1, ScanResult scanResult2) {
            return scanResult1.getBleDevice().getMacAddress().compareTo(scanResult2.getBleDevice().getMacAddress());
        }
    };


    /**
     * Tears down the connection after an error. disconnect ends the connection stream through
     * takeUntil, nulling connectionObservable makes later writeData calls only log, and clearing
     * the composite cancels notification and write subscriptions while leaving it usable; a
     * BleDisconnectedException changes only the log.
     */
    public final void onConnectionError(Throwable throwable) {
        if (throwable instanceof BleDisconnectedException) {
            Log.e("Ins", "==>Disconnected");
        }
        disconnect();
        connectionObservable = null;
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Connects to the device at mac after tearing down any existing connection. Results arrive
     * asynchronously: failures go to handleError through ConnectionFailedConsumer, and each
     * characteristic read after service discovery goes to ConnectionReceivedConsumer.
     */
    public void connect(String mac) {
        if (bleClient != null) {
            RxBleDevice bleDevice = bleClient.getBleDevice(mac);
            if (bleDevice != null) {
                this.bleDevice = bleDevice;
                // Captured before any teardown, so the later check can tell a connection that
                // existed on entry from one that appeared while this call ran.
                boolean wasConnected = bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
                // A connected device or a stream left from an earlier connect is torn down first,
                // in the same steps onConnectionError uses.
                if (wasConnected || connectionObservable != null) {
                    Log.e("Ins", "设备已连接....先断开连接");
                    disconnect();
                    if (disposables != null) {
                        disposables.clear();
                    }
                    connectionObservable = null;
                }
                // A new composite collects this connection's subscriptions.
                disposables = new CompositeDisposable();

                if (connectionStateDisposable != null && !connectionStateDisposable.isDisposed()) {
                    connectionStateDisposable.dispose();
                }
                // autoConnect is false, so RxAndroidBle tries a direct connection. takeUntil ends
                // the stream, and with it the connection, on the next disconnect call; because
                // disconnectSubject is a PublishSubject, earlier emissions do not end it.
                // ReplayingShare lets the connect chain, the notification chain and writeData
                // share one connection and hands the last RxBleConnection to late subscribers.
                connectionObservable = bleDevice
                        .establishConnection(false)
                        .takeUntil(disconnectSubject)
                        .compose(ReplayingShare.instance());

                // 上面的断开是异步的，设备仍报 CONNECTED；RxAndroidBle 先断开再连接，所以照常订阅新连接
                boolean isConnected = !wasConnected && bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
                // True only when the device reports CONNECTED now but did not on entry; in that
                // case the new stream is not subscribed, and this connection's composite is
                // disposed.
                if (isConnected) {
                    Log.e("Ins", "设备已连接....先断开连接");
                    disconnect();
                    if (disposables != null) {
                        disposables.dispose();
                    }
                } else {
                    //监听连接
                    if (connectionObservable != null) {
                        // Subscribing here opens the connection. Each emitted connection goes
                        // through service discovery and a characteristic read before
                        // ConnectionReceivedConsumer runs on the main thread, and a failure at any
                        // stage goes to ConnectionFailedConsumer.
                        Disposable disposable = connectionObservable
                                .flatMapSingle(new SessionServiceDiscoverer(this))
                                .flatMapSingle(new SessionCharacteristicReader(this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(new SubscribeConsumer(this))
                                .subscribe(new ConnectionReceivedConsumer(this), new ConnectionFailedConsumer(this));
                        disposables.add(disposable);
                    }
                }

                //连接状态监听
                connectionStateDisposable = bleDevice.observeConnectionStateChanges()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<RxBleConnection.RxBleConnectionState>() {
                            @Override
                            public void accept(RxBleConnection.RxBleConnectionState rxBleConnectionState) throws Exception {
                                if (connectCallback != null) {
                                    OnOpenListener listener = ((DoorOpenManager) connectCallback).openListener;
                                    if (listener != null) {
                                        listener.onOpenInfo(ResultCode.CONNECT_STATE.code,
                                                "连接状态：" + rxBleConnectionState.name());
                                    }
                                    Log.e("Ins", rxBleConnectionState.toString());
                                }
                                Log.e("Ins", rxBleConnectionState.toString());

                            }
                        });
            } else {
                // getBleDevice returned null, which is reported as a wrong MAC address.
                if (connectCallback != null) {
                    ((DoorOpenManager) connectCallback).handleError(new Throwable("Mac Address is wrong"));
                }
            }
        } else {
            // bleClient is not set, which is reported as an initialization error.
            if (connectCallback != null) {
                ((DoorOpenManager) connectCallback).handleError(new Throwable("please init the ble manager"));
            }
        }
    }

    /**
     * Emits on disconnectSubject, which through takeUntil ends each connection stream subscribed
     * at that moment; when nothing is subscribed, the emission has no effect.
     */
    public final void disconnect() {
        if (disconnectSubject != null) {
            disconnectSubject.onNext(true);
        }
    }

    /**
     * Writes data to a fixed characteristic UUID on the current connection. firstOrError takes the
     * replayed connection or waits for the first one, and fails if the stream ends without
     * emitting. Success is reported 200 ms after the write completes. Only call this after
     * connect, because disposables is used without a null check.
     */
    public final void writeData(byte[] data) {
        if (connectionObservable != null) {
            Disposable disposable;
            disposable = connectionObservable
                    .firstOrError()
                    .flatMap(new Function<RxBleConnection, Single<byte[]>>() {
                        @Override
                        public Single<byte[]> apply(RxBleConnection rxBleConnection) {
                            return rxBleConnection.writeCharacteristic(
                                    UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"),
                                    data);
                        }
                    })
                    .delay(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<byte[]>() {
                        @Override
                        public void accept(byte[] bytes) {
                            Log.e("Ins", "写入成功");
                            if (writeCallback != null) {
                                DoorOpenManager manager = (DoorOpenManager) writeCallback;
                                // In setting mode a successful write ends the session: the
                                // connection is closed through the static
                                // DoorOpenManager.bleManager, then onSettingSuccess is called.
                                if (manager.settingMode) {
                                    DoorOpenManager.bleManager.disconnect();
                                    OnOpenListener listener = manager.openListener;
                                    if (listener != null) {
                                        listener.onSettingSuccess("配置成功");
                                    }
                                } else {
                                    OnOpenListener listener = manager.openListener;
                                    if (listener != null) {
                                        listener.onOpenInfo(ResultCode.WRITE_SUCCESS.code, "数据写入成功");
                                    }
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Log.e("Ins", "写入失败");
                            // Failures are routed by mode and type: a BleDisconnectedException
                            // becomes DISCONNECTED info in both modes, and any other error goes to
                            // onSettingFailed or onOpenFailed with its message or the EXCEPTIONS
                            // default.
                            if (writeCallback != null) {
                                DoorOpenManager manager = (DoorOpenManager) writeCallback;
                                if (manager.settingMode) {
                                    if (throwable instanceof BleDisconnectedException) {
                                        OnOpenListener listener = manager.openListener;
                                        if (listener != null) {
                                            listener.onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接");
                                        }
                                    } else {
                                        OnOpenListener listener = manager.openListener;
                                        if (listener != null) {
                                            listener.onSettingFailed(ResultCode.EXCEPTIONS.code,
                                                    throwable.getMessage() == null ? ResultCode.EXCEPTIONS.msg
                                                            : throwable.getMessage());
                                        }
                                    }
                                } else if (throwable instanceof BleDisconnectedException) {
                                    OnOpenListener listener = manager.openListener;
                                    if (listener != null) {
                                        listener.onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接");
                                    }
                                } else {
                                    OnOpenListener listener = manager.openListener;
                                    if (listener != null) {
                                        listener.onOpenFailed(ResultCode.EXCEPTIONS.code,
                                                throwable.getMessage() == null ? ResultCode.EXCEPTIONS.msg
                                                        : throwable.getMessage());
                                    }
                                }
                            }
                            // Runs even when no writeCallback is set, so every write failure tears
                            // down the connection along with the composite that holds this write.
                            onConnectionError(throwable);
                        }
                    });
            // connect creates disposables before it sets connectionObservable, so the composite
            // exists whenever this branch runs.
            disposables.add(disposable);
        } else {
            Log.e("Ins", "mConnectionObservable is null ");
        }
    }
}
