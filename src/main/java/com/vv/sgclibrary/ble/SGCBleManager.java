/*
 * Scans for Bluetooth LE devices that advertise SERVICE_UUID, waits a fixed window, then picks the
 * entry with the highest RSSI and either reports its MAC or runs an unlock exchange with it. One
 * shared instance holds the found-device list, the RxAndroidBle client, the current scan
 * subscription and a disconnect trigger subject, so init must run before any scan. Each scan
 * method clears the list, posts a delayed scan-over message carrying the callback, and subscribes
 * to a scan whose onNext fills the list. When that message arrives, handlerMessage stops the scan
 * and acts on the list. The static SDK_VERSION_NUMBER picks between two reply protocols: the older
 * one writes an open command at once, while the newer one first asks for a key pair and then
 * writes the XOR of its two parts.
 */
package com.vv.sgclibrary.ble;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelUuid;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble.exceptions.BleScanException;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;
import com.vv.sgclibrary.ble.data.BleDevice;
import com.vv.sgclibrary.ble.sgc.SgcBleScanCallback;
import com.vv.sgclibrary.ble.utils.HexUtil;
import com.vv.sgclibrary.ble.utils.LogHelper;
import com.vv.sgclibrary.ble.utils.MyHandler;
import com.vv.sgclibrary.ble.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Implements MyHandler.OnHandlerListener so that the delayed scan-over messages posted through
 * mHandler come back into handlerMessage; init registers this object as that listener.
 */
public class SGCBleManager implements MyHandler.OnHandlerListener {
    /**
     * bleManager
     */
    private static SGCBleManager instance = null;
    /**
     * Created in init and set to null in release, so it is null both before init and after
     * release; every scan method posts its timeout message through it.
     */
    private MyHandler mHandler;
    /**
     * Found-device list shared by every scan path and by handlerMessage. Each scan clears it
     * first, and onNext keeps at most one entry per device name, replacing the old entry when a
     * name is seen again.
     */
    private List<BleDevice> bleDeviceList;
    /**
     * Created once in init from the given context; used for scanning and for looking up an
     * RxBleDevice by MAC before connecting.
     */
    private RxBleClient rxBleClient;
    private static final String TAG = "SGC_MANAGER";
    private ScanSettings scanSettings;
    private ScanFilter scanFilter;
    /**
     * Holds the most recent scan so that handlerMessage can stop it when the window ends and
     * release can stop it on shutdown; starting a new scan overwrites it.
     */
    private Subscription scanSubscription;
    private int type = -1;
    /**
     * Static protocol selector, -1 until init or setOpenType sets it to OLD_OLD_NUMBER or
     * NEW_NEW_NUMBER. Both doOpenByAllAuthority and allAuthorityOpenRx switch on it, and neither
     * has a case for -1.
     */
    private static int SDK_VERSION_NUMBER = -1;
    private String AUTHORITY;
    private String bleInfo = "";
    /**
     * A single subject for the life of the instance. Every connection built by
     * prepareConnectionObservable ends at takeUntil on it, so one onNext(null) ends all of them.
     */
    private PublishSubject<Void> disconnectTriggerSubject = PublishSubject.create();
    /**
     * The shared connection for the current open attempt. Notification setup, the first write and
     * the later write in doSMUOpenAllAuthority all subscribe to it, and ConnectionSharingAdapter
     * lets them reuse one link.
     */
    private Observable<RxBleConnection> connectionObservable;


    /**
     * Used as the scan filter, so only advertisers of this service reach onNext.
     */
    public static final String SERVICE_UUID = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Commands are written to this characteristic.
     */
    public static final String CHAR_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Replies arrive as notifications on this characteristic and are read in allAuthorityOpenRx.
     */
    public static final String TX_CHAR_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    //错误信息handler的what值
    private static final int BLE_NOT_AVAILABLE = 101;
    //默认长度500L
    private static final long MSG_DELAY_TIME = 500;
    private static final long MSG_DELAY_TIME_ONLY = 800;
    //获取设备信息的请求
    private static final String SMU_CONNECT_DEVICE_REQUEST = "getinfo@key";
    //默认扫描结束后handler的标识
    private static final int BLE_SCAN_OVER = 17;
    //默认扫描结束后handler的标识
    private static final int BLE_SCAN_OVER_ONLY = 23;
    /**
     * Message id whose Message also carries the authority string in its data Bundle under the key
     * "authority"; only doOldOpenByAllAuthority_RSSI posts it.
     */
    private static final int BLE_SCAN_OVER_RSSI = 24;

    //没有权限
    private static final int PERMISSION_DENIED = 102;
    //重复去扫描
    private static final int ALREADY_START_SCAN = 103;
    //暂不支持当前的设定
    private static final int UNSUPPORTED_TO_SCAN = 104;
    /**
     * Codes from 105 to 108 are passed to onScanFailed by handleBleScanException for internal,
     * hardware, Android 7+ throttle and unmatched scan failure reasons.
     */
    private static final int INTERNAL_ERROR_SCAN = 105;
    private static final int HARDWARE_ERROR_SCAN = 106;
    private static final int UP7_ERROR_SCAN = 107;
    private static final int UNKNOWN_ERROR = 108;
    /**
     * Values taken by SDK_VERSION_NUMBER. The equal numbers of BLE_SCAN_OVER_ONLY and
     * BLE_SCAN_OVER_RSSI do not clash, because those are handler message ids and these are
     * compared only against SDK_VERSION_NUMBER.
     */
    private static final int OLD_OLD_NUMBER = 23;
    private static final int NEW_NEW_NUMBER = 24;
    /**
     * Result codes 109 to 115 are reported through onOpenFailed or onScanFinish to tell write
     * errors, notification errors, a "FALSE" reply, an empty scan, a success and a rejected
     * authority apart.
     */
    private static final int WRITE_TO_BLE_ERROR = 109;
    private static final int NOTIFY_DATA_ERROR = 110;
    private static final int RECEIVE_FALSE_FROM_BLE = 111;
    private static final int FIND_NO_DEVICE = 112;
    private static final int SCAN_SUCCESS = 114;
    private static final int WRONG_AUTHORITY = 115;
    private static final int MSG_INDICATE_DES = 18;
    private static final int MSG_WRITE_CHA = 19;
    private static final int MSG_READ_CHA = 20;
    private static final int MSG_READ_RSSI = 21;
    private static final int MSG_SET_MTU = 22;
    private static final int U_HAVE_NO_RIGHT = 113;
    /**
     * Message texts sent with FIND_NO_DEVICE and WRONG_AUTHORITY; doOpenByAllAuthority also puts
     * the rejected entry in front of the second one.
     */
    private static final String NOT_FOUND_DEVICE = "No device was found";
    private static final String WRONG_AUTHORITY_STRING = "Authority was wrong";


    /**
     * 构造方法
     */
    private SGCBleManager() {
    }

    /**
     * 单例模式
     *
     * @return BleManager的实例
     */
    public static SGCBleManager getInstance() {
        // Lazy creation with no locking, so callers are expected to use it from one thread, such
        // as the main thread.
        if (instance == null) {
            instance = new SGCBleManager();
        }
        return instance;
    }

    /**
     * Maps 1 to the old protocol, and 2 or any other value to the new one. The parameter hides the
     * type field, which stays unchanged. init also sets the new protocol, so this must be called
     * after init to take effect.
     */
    public void setOpenType(int type) {
        switch (type) {
            case 1:
                SDK_VERSION_NUMBER = OLD_OLD_NUMBER;
                break;
            case 2:
                SDK_VERSION_NUMBER = NEW_NEW_NUMBER;
                break;
            default:
                SDK_VERSION_NUMBER = NEW_NEW_NUMBER;
                break;
        }
    }

    /**
     * 初始化RxAndroidBle和设置扫描对象
     *
     * @param context 安卓context
     * @return BleManager 单例
     */
    public SGCBleManager init(Context context) {
        // The handler needs the context; registering this object as its listener sends every
        // delayed scan-over message back to handlerMessage.
        this.mHandler = new MyHandler(context);
        this.mHandler.setOnHandlerListener(this);
        //初始化RxAndroidBle
        rxBleClient = RxBleClient.create(context);
        // Starts an empty list. build and every scan method also reset or clear it.
        bleDeviceList = new ArrayList<>();
        //设置扫描对象
        scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)//设置用于扫描蓝牙LE设备的模式
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();
        // Limits scan results to devices that advertise SERVICE_UUID, so onNext only has to filter
        // by name prefix and authority.
        scanFilter = new ScanFilter.Builder()
                //扫描指定的服务UUID
                .setServiceUuid(new ParcelUuid(UUID.fromString(SERVICE_UUID)))
                .build();
        // Resets the protocol to the new one on every init, overriding any earlier setOpenType
        // call.
        SDK_VERSION_NUMBER = NEW_NEW_NUMBER;
        // Returns the static singleton instead of this, which is the same object when init is
        // called on getInstance().
        return getInstance();
    }

    /**
     * 设置扫描对象
     *
     * @return BleManager实例
     */
    public SGCBleManager build() {
        // Rebuilds the list, scan settings and filter without touching the handler or the client,
        // so init must already have run. It returns the static field, which is null after release.
        bleDeviceList = new ArrayList<>();
        //设置扫描对象
        scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)//设置用于扫描蓝牙LE设备的模式
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();
        scanFilter = new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(UUID.fromString(SERVICE_UUID)))
                .build();
        return instance;
    }

    /**
     * 静态Handler捕捉异常的改造
     *
     * @param msg handler得到的消息
     */
    @Override
    public void handlerMessage(Message msg) {
        // Runs on the handler's thread when the scan window ends. Each case stops the scan, then
        // acts on the entry with the highest RSSI in bleDeviceList.
        switch (msg.what) {
            case BLE_SCAN_OVER:
                //扫描结束后扫描到的信息，选信号最强的设备开启
                SgcBleScanCallback callback = (SgcBleScanCallback) msg.obj;
                // Drops any other pending message of this id. doOldOpenByAllAuthority posts it
                // both on a delay and from onCompleted, and without this the selection could run
                // twice for one scan.
                mHandler.removeMessages(BLE_SCAN_OVER);
                // Stops the scan first so that onNext cannot change bleDeviceList while it is
                // being read.
                if (scanSubscription != null) {
                    scanSubscription.unsubscribe();
                }
                // An empty list means that nothing passed the name and authority filters within
                // the window; the callback gets FIND_NO_DEVICE.
                if (bleDeviceList.size() == 0) {
                    callback.onScanFinish(FIND_NO_DEVICE, NOT_FOUND_DEVICE);
                } else if (bleDeviceList.size() == 1) {
                    LogHelper.e(TAG, bleDeviceList.get(0).getName() + "\n" + bleDeviceList.get(0).getMac());
                    allAuthorityOpenRx(bleDeviceList.get(0), callback);
                } else if (bleDeviceList.size() > 1) {
                    //获取最大信号的索引号
                    int max = bleDeviceList.get(0).getRssi();
                    int maxIndex = 0;
                    // The strict less-than keeps the earliest index on ties; for RSSI values -70,
                    // -55, -55 the loop settles on index 1. Entries from doOldOpenByAllAuthority
                    // are built without the scan's RSSI value.
                    for (int i = 0; i < bleDeviceList.size(); i++) {
                        //获取最大值的算法
                        if (max < bleDeviceList.get(i).getRssi()) {
                            maxIndex = i;
                            max = bleDeviceList.get(i).getRssi();
                            LogHelper.e(TAG, "----->>>>" + bleDeviceList.get(maxIndex).getName() + " rssi-->" + bleDeviceList.get(maxIndex).getRssi());
                        }
                    }
                    LogHelper.e(TAG, "----->>>>" + bleDeviceList.get(maxIndex).getName() + " rssi-->" + bleDeviceList.get(maxIndex).getRssi());
                    // Connects to the chosen device and runs the unlock exchange for the current
                    // protocol; the outcome reaches the same callback through onOpenSuccess,
                    // onOpenFailed or onDisConnected.
                    allAuthorityOpenRx(bleDeviceList.get(maxIndex), callback);
                }
                break;

            // Used by doScan: it picks a device in the same way but only reports its MAC through
            // onScanFinish with SCAN_SUCCESS, without connecting.
            case BLE_SCAN_OVER_ONLY:
                //扫描结束后扫描到的信息，返回信号最强的设备的MAC
                SgcBleScanCallback callbackOnly = (SgcBleScanCallback) msg.obj;
                mHandler.removeMessages(BLE_SCAN_OVER_ONLY);
                if (scanSubscription != null) {
                    scanSubscription.unsubscribe();
                }
                if (bleDeviceList.size() == 0) {
                    callbackOnly.onScanFinish(FIND_NO_DEVICE, NOT_FOUND_DEVICE);
                } else if (bleDeviceList.size() == 1) {
                    LogHelper.e(TAG, bleDeviceList.get(0).getName() + "\n" + bleDeviceList.get(0).getMac());
                    callbackOnly.onScanFinish(SCAN_SUCCESS, bleDeviceList.get(0).getMac());
                } else if (bleDeviceList.size() > 1) {
                    //获取最大信号的索引号
                    int max = bleDeviceList.get(0).getRssi();
                    int maxIndex = 0;
                    for (int i = 0; i < bleDeviceList.size(); i++) {
                        //获取最大值的算法
                        if (max < bleDeviceList.get(i).getRssi()) {
                            maxIndex = i;
                            max = bleDeviceList.get(i).getRssi();
                            LogHelper.e(TAG, "----->>>>" + bleDeviceList.get(maxIndex).getName() + " rssi-->" + bleDeviceList.get(maxIndex).getRssi());
                        }
                    }
                    LogHelper.e(TAG, "----->>>>" + bleDeviceList.get(maxIndex).getName() + " rssi-->" + bleDeviceList.get(maxIndex).getRssi());
                    callbackOnly.onScanFinish(SCAN_SUCCESS, bleDeviceList.get(maxIndex).getMac());
                }
                break;

            // Authority is checked here, after the strongest device is picked, rather than during
            // the scan. A weaker device that matches is therefore never tried when a stronger one
            // does not match.
            case BLE_SCAN_OVER_RSSI:
                //扫描结束后扫描到的信息，按授权号开启信号最强的设备
                SgcBleScanCallback callbackRssi = (SgcBleScanCallback) msg.obj;
                Bundle bundle = msg.getData();
                // Read from the Bundle that doOldOpenByAllAuthority_RSSI attached; a null value
                // leads to WRONG_AUTHORITY.
                String authority = bundle.getString("authority");
                mHandler.removeMessages(BLE_SCAN_OVER_RSSI);
                if (scanSubscription != null) {
                    scanSubscription.unsubscribe();
                }
                if (bleDeviceList.size() == 0) {
                    callbackRssi.onScanFinish(FIND_NO_DEVICE, NOT_FOUND_DEVICE);
                } else if (bleDeviceList.size() == 1) {
                    LogHelper.e(TAG, "ONLY_ONE: " + bleDeviceList.get(0).getName() + "\n" + bleDeviceList.get(0).getMac());
                    // "ALL" opens any device. A single hex value opens the device only if it
                    // equals HexUtil.getDeviceNameFormat of the device name. In a comma list, any
                    // hex entry that equals that form opens it. Any other single value, such as
                    // "xyz", gives WRONG_AUTHORITY.
                    if (authority != null) {
                        if (authority.equals("ALL")) {
                            allAuthorityOpenRx(bleDeviceList.get(0), callbackRssi);
                        } else if (!authority.contains(",") && HexUtil.isHex(authority)
                                && HexUtil.getDeviceNameFormat(bleDeviceList.get(0).getName()).equals(authority)) {
                            allAuthorityOpenRx(bleDeviceList.get(0), callbackRssi);
                        } else if (authority.contains(",")) {
                            // Entries that are not hex are skipped; the first matching entry opens
                            // the device, and break stops further matches.
                            String[] numbers = authority.split(",");
                            for (String number : numbers) {
                                if (HexUtil.isHex(number)) {
                                    if (HexUtil.getDeviceNameFormat(bleDeviceList.get(0).getName()).equals(number)) {
                                        allAuthorityOpenRx(bleDeviceList.get(0), callbackRssi);
                                        break;
                                    }
                                }
                            }
                        } else {
                            callbackRssi.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                        }
                    } else {
                        callbackRssi.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                    }

                } else if (bleDeviceList.size() > 1) {
                    //获取最大信号的索引号
                    int max = bleDeviceList.get(0).getRssi();
                    int maxIndex = 0;
                    for (int i = 0; i < bleDeviceList.size(); i++) {
                        //获取最大值的算法
                        if (max < bleDeviceList.get(i).getRssi()) {
                            maxIndex = i;
                            max = bleDeviceList.get(i).getRssi();
                        }
                    }
                    LogHelper.e(TAG, "----->>>>" + bleDeviceList.get(maxIndex).getName() + " rssi-->" + bleDeviceList.get(maxIndex).getRssi());

                    // Same authority rules as the single-device case, applied to the entry at
                    // maxIndex.
                    if (authority != null) {
                        if (authority.equals("ALL")) {
                            allAuthorityOpenRx(bleDeviceList.get(maxIndex), callbackRssi);
                        } else if (!authority.contains(",") && HexUtil.isHex(authority)
                                && HexUtil.getDeviceNameFormat(bleDeviceList.get(maxIndex).getName()).equals(authority)) {
                            allAuthorityOpenRx(bleDeviceList.get(maxIndex), callbackRssi);
                        } else if (authority.contains(",")) {
                            String[] numbers = authority.split(",");
                            for (String number : numbers) {
                                if (HexUtil.isHex(number)) {
                                    if (HexUtil.getDeviceNameFormat(bleDeviceList.get(maxIndex).getName()).equals(number)) {
                                        allAuthorityOpenRx(bleDeviceList.get(maxIndex), callbackRssi);
                                        break;
                                    }
                                }
                            }
                        } else {
                            callbackRssi.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                        }
                    } else {
                        callbackRssi.onScanFinish(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                    }

                }
                break;
        }
    }

    /**
     * 使能调试日志的标识
     *
     * @param debug true 是调试模式 false 是不调试模式
     * @return BleManager单例
     */
    public SGCBleManager enableLog(boolean debug) {
        // Sets a static flag on LogHelper, so it changes logging for all its callers, not only
        // this instance.
        LogHelper.enableDefaultLog = debug;
        return this;
    }

    /**
     * 准备连接
     *
     * @param bleDevice RxBleDevice
     * @return BleManager单例
     */
    private Observable<RxBleConnection> prepareConnectionObservable(RxBleDevice bleDevice) {
        // establishConnection(false) asks for a direct connection rather than auto-connect.
        // takeUntil ends the connection when disconnectTriggerSubject emits, and
        // ConnectionSharingAdapter lets the notification and write subscriptions share one link
        // instead of each opening its own.
        return bleDevice
                .establishConnection(false)
                .takeUntil(disconnectTriggerSubject)//直到disconnectTriggerSubject.onNext(null)则取消连接
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ConnectionSharingAdapter());
    }

    /**
     * 发现所有的BLE设备
     *
     * @param callback 回调
     */
    public void doScan(final SgcBleScanCallback callback) {
        // Clears the list, arms a 500 ms BLE_SCAN_OVER_ONLY timeout and scans; when the timeout
        // fires, handlerMessage reports the MAC of the strongest device.
        bleDeviceList.clear();
        // The callback travels in msg.obj so that handlerMessage can reply to this scan's caller.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(BLE_SCAN_OVER_ONLY, callback), MSG_DELAY_TIME);
        scanSubscription = rxBleClient.scanBleDevices(scanSettings, scanFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ScanResult>() {
                    @Override
                    public void onCompleted() {
                        LogHelper.e(TAG, "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only BleScanException errors reach the callback, through
                        // handleBleScanException; other error types are only dropped here.
                        if (e instanceof BleScanException) {
                            handleBleScanException((BleScanException) e, callback);
                        }
                    }

                    @Override
                    public void onNext(ScanResult bleScanResult) {
                        // Keeps devices whose names do not start with "SMU", the opposite of the
                        // prefix test in doNewOpenByAllAuthority.
                        if (!bleScanResult.getBleDevice().getName().startsWith("SMU")) {
                            BleDevice bleDevice = new BleDevice(bleScanResult.getBleDevice().getBluetoothDevice());
                            // Deduplicates by name: a repeated advertisement replaces the stored
                            // entry and returns early, so the list holds one entry per name.
                            for (int i = 0; i < bleDeviceList.size(); i++) {
                                if (bleDeviceList.get(i).getName().equals(bleDevice.getName())) {
                                    bleDeviceList.set(i, bleDevice);
                                    return;
                                }
                            }
                            bleDeviceList.add(bleDevice);
                        }

                    }
                });
    }

    /**
     * 发现特定授权号的BLE设备
     *
     * @param callback  回调
     * @param authority 授权号（ALL为双授权否则以半角逗号隔开）
     */
    public void doOpenByAllAuthority(SgcBleScanCallback callback, String authority) {
        // Checks the authority before scanning. A single value must be "ALL" or hex, and in a
        // comma list every entry must be hex. For "A1,ZZ" the loop stops at "ZZ" and reports
        // "ZZAuthority was wrong" through onScanFailed.
        if (!authority.contains(",")) {
            if (!authority.equals("ALL") && !HexUtil.isHex(authority)) {
                callback.onScanFailed(WRONG_AUTHORITY, WRONG_AUTHORITY_STRING);
                return;
            }
        } else if (authority.contains(",")) {
            String[] numbers = authority.split(",");
            for (String number : numbers) {
                if (!HexUtil.isHex(number)) {
                    LogHelper.e(TAG, WRONG_AUTHORITY_STRING);
                    callback.onScanFailed(WRONG_AUTHORITY, number + WRONG_AUTHORITY_STRING);
                    return;
                }
            }
        }

        // Chooses the scan path from SDK_VERSION_NUMBER. The value -1 matches no case, so nothing
        // is scanned.
        switch (SDK_VERSION_NUMBER) {
            case OLD_OLD_NUMBER:
                LogHelper.e(TAG, "23 old");
                doOldOpenByAllAuthority(callback, authority);
                break;
            case NEW_NEW_NUMBER:
                LogHelper.e(TAG, "24 new");
                doNewOpenByAllAuthority(callback, authority);
                break;
        }
    }

    /**
     * Old-protocol scan with a 500 ms window that keeps non-"SMU" names and applies the authority
     * filter as results arrive. The devices are stored without their RSSI, so the strongest-signal
     * choice in handlerMessage does not use scan strength here.
     */
    private void doOldOpenByAllAuthority(final SgcBleScanCallback callback, final String authority) {
        bleDeviceList.clear();
        // The delayed message ends the window unless onCompleted ends it sooner.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(BLE_SCAN_OVER, callback), MSG_DELAY_TIME);
        scanSubscription = rxBleClient.scanBleDevices(scanSettings, scanFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> observable) {
                        return observable.delay(MSG_DELAY_TIME, TimeUnit.MILLISECONDS);
                    }
                })
                .subscribe(new Subscriber<ScanResult>() {
                    @Override
                    public void onCompleted() {
                        LogHelper.e(TAG, "completed");
                        // Sends the scan-over message at once when the scan completes;
                        // handlerMessage then removes the delayed copy so that selection runs only
                        // once.
                        mHandler.sendMessage(mHandler.obtainMessage(BLE_SCAN_OVER, callback));
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof BleScanException) {
                            handleBleScanException((BleScanException) e, callback);
                        }
                    }

                    @Override
                    public void onNext(ScanResult bleScanResult) {
                        if (!bleScanResult.getBleDevice().getName().startsWith("SMU")) {
                            BleDevice bleDevice = new BleDevice(bleScanResult.getBleDevice().getBluetoothDevice());
                            // A known name is replaced without checking authority again. This is
                            // consistent because that same name already passed the filter when it
                            // was first added.
                            for (int i = 0; i < bleDeviceList.size(); i++) {
                                if (bleDeviceList.get(i).getName().equals(bleDevice.getName())) {
                                    bleDeviceList.set(i, bleDevice);
                                    return;
                                }
                            }

                            // "ALL" adds every device. A single hex value adds the device when it
                            // equals the formatted name. A comma list adds it on the first
                            // matching hex entry, and break prevents adding it twice.
                            if (authority.equals("ALL")) {
                                bleDeviceList.add(bleDevice);
                            } else if (!authority.contains(",") && HexUtil.isHex(authority)) {
                                if (HexUtil.getDeviceNameFormat(bleDevice.getName()).equals(authority)) {
                                    bleDeviceList.add(bleDevice);
                                }
                            } else if (authority.contains(",")) {
                                String[] numbers = authority.split(",");
                                for (String number : numbers) {
                                    LogHelper.e(TAG, bleDevice.getName() + " " + bleDevice.getMac());
                                    if (HexUtil.isHex(number)) {
                                        if (HexUtil.getDeviceNameFormat(bleDevice.getName()).equals(number)) {
                                            LogHelper.e(TAG, bleDevice.getName() + " " + bleDevice.getMac());
                                            bleDeviceList.add(bleDevice);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Scans like doScan, keeping every non-"SMU" device, and leaves the authority check to the
     * BLE_SCAN_OVER_RSSI case of handlerMessage.
     */
    private void doOldOpenByAllAuthority_RSSI(final SgcBleScanCallback callback, final String authority) {
        bleDeviceList.clear();
        // Built by hand because the message must carry a data Bundle with the authority in
        // addition to the callback in obj.
        Message message = new Message();
        message.obj = callback;
        message.what = BLE_SCAN_OVER_RSSI;
        Bundle bundle = new Bundle();
        bundle.putString("authority", authority);
        message.setData(bundle);
        // The 500 ms window; the Bundle key "authority" must match the one read in handlerMessage.
        mHandler.sendMessageDelayed(message, MSG_DELAY_TIME);
        scanSubscription = rxBleClient.scanBleDevices(scanSettings, scanFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ScanResult>() {
                    @Override
                    public void onCompleted() {
                        LogHelper.e(TAG, "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof BleScanException) {
                            handleBleScanException((BleScanException) e, callback);
                        }
                    }

                    @Override
                    public void onNext(ScanResult bleScanResult) {
                        if (!bleScanResult.getBleDevice().getName().startsWith("SMU")) {
                            BleDevice bleDevice = new BleDevice(bleScanResult.getBleDevice().getBluetoothDevice());
                            for (int i = 0; i < bleDeviceList.size(); i++) {
                                if (bleDeviceList.get(i).getName().equals(bleDevice.getName())) {
                                    bleDeviceList.set(i, bleDevice);
                                    return;
                                }
                            }
                            bleDeviceList.add(bleDevice);
                        }
                    }
                });
    }


    /**
     * 扫描所有新协议设备
     *
     * @param callback 回调
     */
    private void doNewOpenByAllAuthority(final SgcBleScanCallback callback, final String authority) {
        // New-protocol scan: it keeps only names that start with "SMU", records each result's RSSI
        // and filters by authority as results arrive.
        bleDeviceList.clear();
        // This path waits 1000 ms, a fixed value, instead of MSG_DELAY_TIME.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(BLE_SCAN_OVER, callback), 1000);

        //这里把扫描到的设备实例加入bleDeviceList中
        scanSubscription = rxBleClient.scanBleDevices(scanSettings, scanFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ScanResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof BleScanException) {
                            handleBleScanException((BleScanException) e, callback);
                        }
                    }

                    @Override
                    public void onNext(ScanResult bleScanResult) {
                        if (bleScanResult.getBleDevice().getName().startsWith("SMU")) {//如果前缀是SMU
                            // The two-argument constructor stores this result's RSSI, which the
                            // strongest-signal loop in handlerMessage compares.
                            BleDevice bleDevice = new BleDevice(bleScanResult.getBleDevice().getBluetoothDevice(), bleScanResult.getRssi()); //封装BLE信息
                            for (int i = 0; i < bleDeviceList.size(); i++) {
                                // A repeated name replaces the stored entry, which refreshes its
                                // RSSI to the latest advertisement.
                                if (bleDeviceList.get(i).getName().equals(bleDevice.getName())) {
                                    bleDeviceList.set(i, bleDevice);
                                    LogHelper.e(TAG, bleDevice.getName() + " " + bleDevice.getMac());
                                    return;
                                }
                            }

                            // Same authority rules as the old path: "ALL", a single hex match
                            // against the formatted name, or the first matching entry of a comma
                            // list.
                            if (authority.equals("ALL")) {
                                bleDeviceList.add(bleDevice);
                            } else if (!authority.contains(",") && HexUtil.isHex(authority)) {
                                if (HexUtil.getDeviceNameFormat(bleDevice.getName()).equals(authority)) {
                                    bleDeviceList.add(bleDevice);
                                }
                            } else if (authority.contains(",")) {
                                String[] numbers = authority.split(",");
                                for (String number : numbers) {
                                    LogHelper.e(TAG, bleDevice.getName() + " " + bleDevice.getMac());
                                    if (HexUtil.isHex(number)) {
                                        if (HexUtil.getDeviceNameFormat(bleDevice.getName()).equals(number)) {
                                            LogHelper.e(TAG, bleDevice.getName() + " " + bleDevice.getMac());
                                            bleDeviceList.add(bleDevice);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }
                });
    }

    /**
     * 断开连接
     *
     * @param bleDevice IBleDevice
     */
    private void doDisConnectBle(BleDevice bleDevice) {
        // Asks BleManager to disconnect the device, then emits on the shared subject so takeUntil
        // ends every Rx connection built by prepareConnectionObservable.
        BleManager.getInstance().disconnect(bleDevice);
        disconnectTriggerSubject.onNext(null);
    }

    /**
     * 全部授权号开启
     *
     * @param bleDevice 设备
     * @param callback  回调
     */
    private void allAuthorityOpenRx(final BleDevice bleDevice, final SgcBleScanCallback callback) {
        // Cleared before each attempt so the write subscriptions below only use the connection
        // created for this device.
        connectionObservable = null;
        // Looks up the RxBleDevice by the MAC stored during the scan.
        final RxBleDevice rxBleDevice = rxBleClient.getBleDevice(bleDevice.getMac());
        switch (SDK_VERSION_NUMBER) {
            case OLD_OLD_NUMBER:
                LogHelper.e(TAG, "old-->" + rxBleDevice.getName());
                connectionObservable = prepareConnectionObservable(rxBleDevice);
                connectionObservable
                        .flatMap(new Func1<RxBleConnection, Observable<? extends Observable<byte[]>>>() {
                            @Override
                            public Observable<? extends Observable<byte[]>> call(RxBleConnection rxBleConnection) {
                                // setupNotification emits an inner observable of notified byte
                                // arrays once notifications are enabled on TX_CHAR_UUID.
                                return rxBleConnection.setupNotification(UUID.fromString(TX_CHAR_UUID));
                            }
                        })
                        .doOnNext(new Action1<Observable<byte[]>>() {
                            @Override
                            public void call(Observable<byte[]> notificationObservable) {
                                connectionObservable
                                        .flatMap(new Func1<RxBleConnection, Observable<? extends byte[]>>() {
                                            @Override
                                            public Observable<? extends byte[]> call(RxBleConnection rxBleConnection) {
                                                // The old protocol writes "open@" followed by the
                                                // device name in upper case, and the device answers
                                                // with "OK" or "FALSE".
                                                return rxBleConnection.writeCharacteristic(UUID.fromString(CHAR_UUID), StringUtils.stringToByte("open@" + bleDevice.getName().toUpperCase()));
                                            }
                                        })
                                        .subscribeOn(Schedulers.io())   //读写等操作在io，而监听事件在MainThread
                                        .observeOn(AndroidSchedulers.mainThread())  //监听回调需要操作UI
                                        .subscribe(
                                                new Action1<byte[]>() {
                                                    @Override
                                                    public void call(byte[] bytes) {
                                                        LogHelper.e(TAG, "writeSuccess");
                                                    }
                                                },
                                                new Action1<Throwable>() {
                                                    @Override
                                                    public void call(Throwable throwable) {
                                                        // A disconnection is only reported, because the link
                                                        // is already gone; other write errors close the link
                                                        // and report WRITE_TO_BLE_ERROR.
                                                        if (throwable instanceof BleDisconnectedException) {
                                                            callback.onDisConnected(throwable.getMessage());
                                                        } else {
                                                            doDisConnectBle(bleDevice);
                                                            callback.onOpenFailed(WRITE_TO_BLE_ERROR, throwable.getMessage());
                                                            LogHelper.e(TAG, "write" + throwable.getMessage());
                                                        }
                                                    }
                                                }
                                        );
                            }
                        })
                        .flatMap(new Func1<Observable<byte[]>, Observable<? extends byte[]>>() {
                            @Override
                            public Observable<? extends byte[]> call(Observable<byte[]> notificationObservable) {
                                return notificationObservable;
                            }
                        })
                        .subscribeOn(Schedulers.io())   //读写等操作在io，而监听事件在MainThread
                        .observeOn(AndroidSchedulers.mainThread())  //监听回调需要操作UI
                        .subscribe(
                                new Action1<byte[]>() {
                                    @Override
                                    public void call(byte[] bytes) {
                                        String result = StringUtils.byteToString(bytes);
                                        if (result != null) {
                                            // "OK" reports the MAC as success and then
                                            // disconnects; "FALSE" disconnects and reports
                                            // RECEIVE_FALSE_FROM_BLE. Any other reply is ignored
                                            // and the link stays open.
                                            if (result.equals("OK")) {
                                                //开启成功
                                                callback.onOpenSuccess(bleDevice.getMac());  //目前只有MAC地址，没有SN序列号信息，但已经足够
                                                doDisConnectBle(bleDevice);
                                                LogHelper.e(TAG, "OLD_OpenOK");
                                            } else if (result.equals("FALSE")) {
                                                //开启失败
                                                doDisConnectBle(bleDevice);
                                                callback.onOpenFailed(RECEIVE_FALSE_FROM_BLE, "GET 'FALSE' FROM BLE ");
                                                LogHelper.e(TAG, "OLD_OpenFALSE");
                                            }
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (throwable instanceof BleDisconnectedException) {
                                            callback.onDisConnected(throwable.getMessage());
                                        } else {
                                            doDisConnectBle(bleDevice);
                                            callback.onOpenFailed(NOTIFY_DATA_ERROR, throwable.getMessage());
                                            LogHelper.e(TAG, "notify--->old--->" + throwable.getMessage());
                                        }
                                    }
                                }
                        );
                break;
            // The new protocol first writes SMU_CONNECT_DEVICE_REQUEST and waits for a two-part
            // reply before sending the open command.
            case NEW_NEW_NUMBER:
                LogHelper.e(TAG, "new-->" + rxBleDevice.getName());
                connectionObservable = prepareConnectionObservable(rxBleDevice);
                connectionObservable
                        .flatMap(new Func1<RxBleConnection, Observable<? extends Observable<byte[]>>>() {
                            @Override
                            public Observable<? extends Observable<byte[]>> call(RxBleConnection rxBleConnection) {
                                return rxBleConnection.setupNotification(UUID.fromString(TX_CHAR_UUID));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<Observable<byte[]>>() {
                            @Override
                            public void call(Observable<byte[]> notificationObservable) {
                                connectionObservable
                                        .flatMap(new Func1<RxBleConnection, Observable<? extends byte[]>>() {
                                            @Override
                                            public Observable<? extends byte[]> call(RxBleConnection rxBleConnection) {
                                                return rxBleConnection.writeCharacteristic(UUID.fromString(CHAR_UUID), StringUtils.stringToByte(SMU_CONNECT_DEVICE_REQUEST));
                                            }
                                        })
                                        .subscribeOn(Schedulers.io())   //读写等操作在io，而监听事件在MainThread
                                        .observeOn(AndroidSchedulers.mainThread())  //监听回调需要操作UI
                                        .subscribe(
                                                new Action1<byte[]>() {
                                                    @Override
                                                    public void call(byte[] bytes) {
                                                        LogHelper.e(TAG, "getInfo--->writeSuccess");
                                                    }
                                                },
                                                new Action1<Throwable>() {
                                                    @Override
                                                    public void call(Throwable throwable) {
                                                        // Disconnections are not reported from this write;
                                                        // the notification subscriber below reports them
                                                        // through onDisConnected.
                                                        if (!(throwable instanceof BleDisconnectedException)) {
                                                            doDisConnectBle(bleDevice);
                                                            callback.onOpenFailed(WRITE_TO_BLE_ERROR, throwable.getMessage());
                                                            LogHelper.e(TAG, "notify---->new-->" + throwable.getMessage());
                                                        }
                                                    }
                                                }
                                        );
                            }
                        })
                        .flatMap(new Func1<Observable<byte[]>, Observable<? extends byte[]>>() {
                            @Override
                            public Observable<? extends byte[]> call(Observable<byte[]> notificationObservable) {
                                return notificationObservable;
                            }
                        })
                        .subscribeOn(Schedulers.io())   //读写等操作在io，而监听事件在MainThread
                        .observeOn(AndroidSchedulers.mainThread())  //监听回调需要操作UI
                        .subscribe(
                                new Action1<byte[]>() {
                                    @Override
                                    public void call(byte[] bytes) {
                                        String result = StringUtils.byteToString(bytes);
                                        // A reply such as "abc;def" is split into key "abc" and
                                        // random "def". StringUtils.twoStringXor combines the two
                                        // parts, and a non-empty result is written back as the
                                        // open command. The device's later "OK" or "FALSE" arrives
                                        // on this same subscription.
                                        if (result != null && result.contains(";")) {
                                            String key = result.split(";")[0];
                                            String random = result.split(";")[1];
                                            String open = StringUtils.twoStringXor(key, random);
                                            // An empty XOR result writes nothing and leaves the
                                            // connection open.
                                            if (!StringUtils.isEmpty(open)) {
                                                doSMUOpenAllAuthority(connectionObservable, open, callback);
                                            }
                                        } else if (result.equals("OK")) {
                                            //开启成功
                                            doDisConnectBle(bleDevice);
                                            callback.onOpenSuccess(bleDevice.getMac());  //目前只有MAC地址，没有SN序列号信息，但已经足够
                                            LogHelper.e(TAG, "OpenOK");
                                        } else if (result.equals("FALSE")) {
                                            //开启失败
                                            doDisConnectBle(bleDevice);
                                            callback.onOpenFailed(RECEIVE_FALSE_FROM_BLE, "GET 'FALSE' FROM BLE ");
                                            LogHelper.e(TAG, "OpenFALSE");
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (throwable instanceof BleDisconnectedException) {
                                            callback.onDisConnected(throwable.getMessage());
                                        } else {
                                            doDisConnectBle(bleDevice);
                                            callback.onOpenFailed(NOTIFY_DATA_ERROR, throwable.getMessage());
                                            LogHelper.e(TAG, "notify---->new-->" + throwable.getMessage());
                                        }
                                    }
                                }
                        );
                break;
        }
    }

    /**
     * Writes "open@" plus the XOR result on the connection passed in, so the existing notification
     * subscription gets the device's reply. Write errors that are not disconnections emit on the
     * trigger subject directly, without calling BleManager.
     */
    private void doSMUOpenAllAuthority(Observable<RxBleConnection> connectionObservable, final String result, final SgcBleScanCallback callback) {
        connectionObservable
                .flatMap(new Func1<RxBleConnection, Observable<? extends byte[]>>() {
                    @Override
                    public Observable<? extends byte[]> call(RxBleConnection rxBleConnection) {
                        return rxBleConnection.writeCharacteristic(UUID.fromString(CHAR_UUID), StringUtils.stringToByte("open@" + result));
                    }
                })
                .subscribeOn(Schedulers.io())   //读写等操作在io，而监听事件在MainThread
                .observeOn(AndroidSchedulers.mainThread())  //监听回调需要操作UI
                .subscribe(
                        new Action1<byte[]>() {
                            @Override
                            public void call(byte[] bytes) {
                                LogHelper.e(TAG, "open--->writeSuccess");
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (!(throwable instanceof BleDisconnectedException)) {
                                    // Ends the shared Rx connection through takeUntil before
                                    // reporting the failure.
                                    disconnectTriggerSubject.onNext(null);
                                    callback.onOpenFailed(WRITE_TO_BLE_ERROR, throwable.getMessage());
                                    LogHelper.e(TAG, "write" + throwable.getMessage());
                                }
                            }
                        }
                );
    }

    /**
     * 扫描的异常处理
     *
     * @param bleScanException 异常
     * @param callback         回调
     */
    private void handleBleScanException(BleScanException bleScanException, final SgcBleScanCallback callback) {
        // Translates a scan failure reason into a callback. Bluetooth, location and permission
        // problems go to onBleInfo, and scanner failures go to onScanFailed with their own codes.
        // Unknown reasons fall to UNKNOWN_ERROR.
        final String text;

        switch (bleScanException.getReason()) {

            case BleScanException.BLUETOOTH_DISABLED:
                text = "Enable bluetooth and try again";
                callback.onBleInfo(BLE_NOT_AVAILABLE, text);
                break;

            case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                text = "Bluetooth is not available";
                callback.onBleInfo(BLE_NOT_AVAILABLE, text);
                break;

            case BleScanException.LOCATION_PERMISSION_MISSING:
                text = "On Android 6.0 location permission is required. Implement Runtime Permissions";
                callback.onBleInfo(PERMISSION_DENIED, text);
                break;

            case BleScanException.LOCATION_SERVICES_DISABLED:
                text = "Location services needs to be enabled on Android 6.0";
                callback.onBleInfo(BLE_NOT_AVAILABLE, text);
                break;

            case BleScanException.SCAN_FAILED_ALREADY_STARTED:
                text = "Scan with the same filters is already started";
                callback.onScanFailed(ALREADY_START_SCAN, text);
                break;

            case BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                text = "Failed to register application for bluetooth scan";
                callback.onScanFailed(ALREADY_START_SCAN, text);
                break;

            case BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED:
                text = "Scan with specified parameters is not supported";
                callback.onScanFailed(UNSUPPORTED_TO_SCAN, text);
                break;

            case BleScanException.SCAN_FAILED_INTERNAL_ERROR:
                text = "Scan failed due to internal error";
                callback.onScanFailed(INTERNAL_ERROR_SCAN, text);
                break;

            case BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                text = "Scan cannot start due to limited hardware resources";
                callback.onScanFailed(HARDWARE_ERROR_SCAN, text);
                break;

            case BleScanException.UNDOCUMENTED_SCAN_THROTTLE:
                // Tells the caller how long to wait. A retry date 12,500 ms ahead gives "Try in 12
                // seconds", because secondsTill truncates.
                text = String.format(Locale.getDefault(), "Android 7+ " + "does not allow more scans. Try in %d seconds", secondsTill(bleScanException.getRetryDateSuggestion()));
                callback.onScanFailed(UP7_ERROR_SCAN, text);
                break;

            default:
                text = "Unable to start scanning";
                callback.onScanFailed(UNKNOWN_ERROR, text);
                break;
        }
        // text is final and assigned in every branch, including the default, so it is always set
        // when it is logged here.
        LogHelper.e("EXCEPTION", text + " exception-->" + bleScanException.getMessage());
    }


    /**
     * Whole seconds from now until the suggested date, with the fraction dropped; the result is
     * zero or negative if the date has already passed.
     */
    private long secondsTill(Date retryDateSuggestion) {
        return TimeUnit.MILLISECONDS.toSeconds(retryDateSuggestion.getTime() - System.currentTimeMillis());
    }

    /**
     * 释放BLE资源
     */
    public void release() {
        // Stops the scan and removes every pending handler message, so no scan-over callback fires
        // after release. Clearing instance makes getInstance build a new object, and that object
        // needs init again.
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        instance = null;
        mHandler = null;
        scanSettings = null;
        scanFilter = null;
        connectionObservable = null;
        scanSubscription = null;
    }

}
