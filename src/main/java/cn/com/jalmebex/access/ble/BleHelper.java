/*
 * Runs one unlock round over a BLE UART service. start binds BleService and registers a local
 * broadcast receiver. Once the service initializes, the helper scans for TIME_SACN ms, keeps
 * devices named "SMU-…", drops those not permitted, and connects to the strongest signal. When TX
 * notification succeeds it sends "getinfo@key", builds the open value from the two ';'-separated
 * parts of the reply, sends "open@…", and reports OK or FALSE through BleCallback before
 * disconnecting. One Handler runs the scan stop and the connect and command timeouts, which read
 * the shared flags; release cancels them and unbinds.
 */
package cn.com.jalmebex.access.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.com.jalmebex.access.utils.StringUtil;

import java.util.ArrayList;

public class BleHelper {
    private final static String TAG = "UartHelper";
    private boolean init;
    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    private BleService mService = null;
    private boolean mScanning;
    /**
     * True once the scan has been handled, so late scan results are ignored and onScanStoped
     * reports only once; onBleInited clears it for a new round.
     */
    private boolean isStop;
    private BleCallback bleCallback;
    /**
     * Permitted device names, each carrying the "SMU-" prefix; stays null if start received null,
     * and then checkPermission rejects every device.
     */
    private String[] myDevList;
    private BluetoothDevice mDevice = null;
    private BleDevInfo bleDevice;
    private final static String CMD_GETINFO = "getinfo";
    private final static String CMD_OPEN = "open";
    /**
     * Last command sent; onDataAva routes each reply by it.
     */
    private String curCmd;
    /**
     * Set when a reply to getinfo arrives; the command timeout reads it to decide whether to fire.
     */
    private boolean isGetInfoData;
    private boolean isOpenData;
    /**
     * connected becomes true only after TX notification is enabled; disConnected silences any
     * pending timeout once a disconnect was requested.
     */
    private boolean connected;
    private boolean disConnected;

    /**
     * Cleared at the start of each scan and filled by mLeScanCallback.
     */
    private ArrayList<BleDevInfo> scanDevList = new ArrayList<>();
    /**
     * Created with the helper, so it posts to the constructing thread's Looper.
     */
    private Handler handler = new Handler();


    private BleHelper(Context context, BleCallback bleCallback) {
        this.context = context;
        this.bleCallback = bleCallback;
    }

    /**
     * Builds a new helper on every call; no instance is shared.
     */
    public static BleHelper getInstance(Context context, BleCallback bleCallback) {
        return new BleHelper(context, bleCallback);
    }

    /**
     * For example, ["A01"] becomes ["SMU-A01"], which can then be compared with advertised names.
     * The round continues only when the service connects.
     */
    public void start(String[] myDevList) {

        if (myDevList != null) {
            this.myDevList = new String[myDevList.length];
            for (int i = 0; i < myDevList.length; i++) {
                this.myDevList[i] = "SMU-" + myDevList[i];
            }
        }
        initService();
    }

    private void initService() {
        // BIND_AUTO_CREATE creates the service if needed; the round resumes in onServiceConnected.
        context.bindService(new Intent(context, BleService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(context).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    public void release() {
        // Drops every pending scan-stop and timeout runnable, so none fires after release.
        handler.removeCallbacksAndMessages(null);
        // Unregistering and unbinding happen only if the service had connected.
        if (mService != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(UARTStatusChangeReceiver);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            context.unbindService(mServiceConnection);
            mService.stopSelf();
        }
        mService = null;
    }


    /**
     * Returns false without scanning if there is no adapter or Bluetooth is off; the caller only
     * logs this, so no callback result follows.
     */
    private boolean startScan() {
        // Check device has Bluetooth Low Energy
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }

        scanBleDevice();
        return true;
    }

    /**
     * The mScanning check means the adapter is stopped and onScanStoped runs once per scan.
     */
    private void stopScan() throws InterruptedException {
        if (mBluetoothAdapter != null && mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            onScanStoped();
        }
    }

    /**
     * Records the device so disConnect knows an attempt was made and clears disConnected so the
     * timeouts are armed. Any exception, such as a malformed address or an unbound service, yields
     * false.
     */
    private boolean connect(String deviceAddress) {
        boolean connectSate = false;
        try {
            disConnected = false;
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
            connectSate = mService.connect(deviceAddress);
        } catch (Exception e) {
        }
        return connectSate;
    }

    /**
     * Does nothing if no connection was attempted; disConnected is set before the call so pending
     * timeouts stay silent.
     */
    private void disConnect() {
        if (mDevice != null) {
            connected = false;
            disConnected = true;
            mService.disconnect();
        }
    }

    /**
     * Ignored unless connected and data is non-empty. The bytes are written as UTF-8, and a
     * TIMEOUT_CMD (2000 ms) timeout is then armed.
     */
    private void sendData(final String data) {
        if (connected && data != null && data.length() > 0) {
            Log.e(TAG, "send: " + data);
            try {
                //send data to service
                mService.writeRXCharacteristic(data.getBytes("UTF-8"));

                // The command is captured now because curCmd changes when the next command is
                // sent. A getinfo timeout that fires after open was sent still checks
                // isGetInfoData, which is already true.
                final String cmd = curCmd;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reports a timeout and disconnects only if that command got no reply and
                        // no disconnect was requested meanwhile.
                        if (!(CMD_OPEN.equals(cmd) ? isOpenData : isGetInfoData) && !disConnected) {
                            try {
                                bleCallback.onResult("cmd timeout", BleErrorCode.ERROR_CMD_TIMEOUT);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            disConnect();
                        }
                    }
                }, BleConfig.TIMEOUT_CMD);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A second call while scanning does nothing. The stop is posted before scanning starts, so the
     * scan ends after TIME_SACN (1500 ms).
     */
    private void scanBleDevice() {
        if (!mScanning) {
            mScanning = true;
            // Stops scanning after a pre-defined scan period.
            scanDevList.clear();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopScan();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }, BleConfig.TIME_SACN);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * Keeps only names starting with "SMU-", ignores results after the scan was handled, and skips
     * names already listed, compared without regard to case.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> {
        String name = device.getName();
        Log.e(TAG, "MAC: " + device.getAddress() + "  Name: " + name);
        if (name != null && name.startsWith("SMU-") && !isStop && !isContains(name)) {
            BleDevInfo bleDevice = new BleDevInfo();
            bleDevice.setAddress(device.getAddress());
            bleDevice.setName(name);
            bleDevice.setRssi(rssi);
            scanDevList.add(bleDevice);
        }
    };


    /**
     * Covers the six actions handled in UARTStatusChangeReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.nordicsemi.nrfUART.enableTXNotificationSucceed");
        return intentFilter;
    }

    //UART service connected/disconnected
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // The cast works only for a binder from the in-process service. The initialize result
        // decides whether scanning starts.
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BleService.LocalBinder) rawBinder).getService();
            Log.e(TAG, "onServiceConnected mService= " + mService);
            if (!mService.initialize()) {
                init = false;
                onBleInited(false);
                Log.e(TAG, "Unable to initialize Bluetooth");
            } else {
                init = true;
                onBleInited(true);
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    // This can be a result of read or notification operations.
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                Log.e(TAG, "ACTION_GATT_CONNECTED");
            } else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                Log.e(TAG, "ACTION_GATT_DISCONNECTED");
                // Closes the service's connection after a disconnect event.
                mService.close();
            } else if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.e(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                // Enabling notifications makes the service broadcast enableTXNotificationSucceed,
                // which leads to onConneted.
                mService.enableTXNotification();
            } else if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
                try {
                    // A missing extra makes the String constructor throw, and the catch below only
                    // logs it.
                    byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    String text = new String(txValue, "UTF-8");
                    Log.e(TAG, "ACTION_DATA_AVAILABLE " + text);
                    onDataAva(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
                mService.disconnect();
                try {
                    // No command has been sent before notifications are enabled, so curCmd is null
                    // and onDataAva only logs this text.
                    onDataAva("Rx service not found!");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.nordicsemi.nrfUART.enableTXNotificationSucceed")) {
                // The connection counts as ready only once notifications are on, so replies to
                // commands can arrive.
                onConneted();
            } else {
                Log.e(TAG, "ACTION_UNKNOW ");
            }
        }
    };


    /**
     * Matches names without regard to case.
     */
    private synchronized boolean isContains(String name) {
        if (scanDevList != null) {
            for (BleDevInfo dev : scanDevList) {
                if (dev.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects first and removes afterwards, because removing inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    private void removeNoPermissionDevice() {
        ArrayList<BleDevInfo> noPermissionDevList = new ArrayList<>();
        if (scanDevList != null) {
            for (BleDevInfo dev : scanDevList) {
                if (!checkPermission(dev.getName())) {
                    noPermissionDevList.add(dev);
                }
            }
            for (BleDevInfo bleDevInfo : noPermissionDevList) {
                scanDevList.remove(bleDevInfo);
            }
        }
    }

    /**
     * Permits a name that equals an entry without regard to case, or any name when an entry equals
     * "ALL".
     */
    private boolean checkPermission(String devName) {
        if (myDevList != null) {
            for (String name : myDevList) {
                if (devName.equalsIgnoreCase(name)
                        || "ALL".equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A strict comparison keeps the earliest of equal readings. For example, RSSI -70, -55 and -80
     * yields the -55 device.
     */
    private BleDevInfo getMaxRssiDev() {
        BleDevInfo maxRssiDev = null;
        if (scanDevList != null) {
            maxRssiDev = new BleDevInfo(Integer.MIN_VALUE);
            for (BleDevInfo dev : scanDevList) {
                if (dev.getRssi() > maxRssiDev.getRssi()) {
                    maxRssiDev = dev;
                }
            }
        }
        return maxRssiDev;
    }

    /**
     * Resets isStop and curCmd before a new scan; a failed start is only logged.
     */
    private void onBleInited(boolean init) {
        if (init) {
            isStop = false;
            curCmd = null;
            boolean scanState = startScan();
            Log.e(TAG, "start scan devices " + scanState);
        } else {
            Log.e(TAG, "init false... ");
        }
    }

    /**
     * Runs in order: an empty list reports ERROR_NODEVICE; otherwise unpermitted devices are
     * removed, and an empty result reports ERROR_NOPERMISSION; otherwise the strongest device is
     * connected.
     */
    private void onScanStoped() throws InterruptedException {
        if (!isStop) {
            isStop = true;
            if (scanDevList == null || scanDevList.size() == 0) {
                bleCallback.onResult("no device!", BleErrorCode.ERROR_NODEVICE);
            } else {
                removeNoPermissionDevice();
                if (scanDevList.size() == 0) {
                    bleCallback.onResult("no permission!", BleErrorCode.ERROR_NOPERMISSION);
                } else {
                    BleDevInfo dev = getMaxRssiDev();
                    if (dev != null) {
                        connectDevice(dev);
                        Log.e(TAG, "connectDevice... ");
                    }
                }
            }
        }
    }

    private void onConneted() {
        Log.e(TAG, "---------connect device succeed---------");
        connected = true;
        sendCMD_GETINFO();
    }

    /**
     * A getinfo reply such as "K;M" splits into key "K" and mask "M", which
     * StringUtil.twoStringXor combines into the open value. If the reply has fewer than two parts
     * or the value is empty, nothing is sent and no callback is made, and the command timeout
     * stays quiet because the reply flag is already set.
     */
    private void onDataAva(String data) throws InterruptedException {
        Log.e(TAG, "onDataAva: " + data);
        if (CMD_GETINFO.equals(curCmd)) {
            isGetInfoData = true;

            if (!StringUtil.isEmpty(data)) {
                String[] keyAndMask = data.split(";");
                if (keyAndMask != null && keyAndMask.length > 1) {
                    String key = keyAndMask[0];
                    String mask = keyAndMask[1];
                    String wk = StringUtil.twoStringXor(key, mask);
                    if (!StringUtil.isEmpty(wk)) {
                        sendCMD_OPEN(wk);
                    }
                }
            }
        } else if (CMD_OPEN.equals(curCmd)) {
            isOpenData = true;
            if (!StringUtil.isEmpty(data)) {
                // A reply other than OK or FALSE gives no callback but still disconnects below.
                if ("OK".equalsIgnoreCase(data)) {
                    bleCallback.onResult("OK", BleErrorCode.ERROR_SUCCESS);
                } else if ("FALSE".equalsIgnoreCase(data)) {
                    bleCallback.onResult("FALSE", BleErrorCode.ERROR_FAIL);
                }
            }
            disConnect();
        }
    }

    private void sendCMD_GETINFO() {
        curCmd = CMD_GETINFO;
        // The flag is reset before sending, so the timeout waits only for this reply.
        isGetInfoData = false;
        sendData("getinfo@key");
    }

    private void sendCMD_OPEN(String wk) {
        curCmd = CMD_OPEN;
        isOpenData = false;
        // The value is sent in upper case after "open@".
        sendData("open@" + wk.toUpperCase());
    }


    /**
     * The TIMEOUT_CONNECT (3000 ms) timeout is armed only if connect returned true. A failed
     * attempt is only logged, with no callback.
     */
    private void connectDevice(BleDevInfo dev) {
        bleDevice = dev;
        boolean connectState = connect(dev.getAddress());
        Log.e(TAG, "--------try to connect:------- " + connectState + " addr: " + dev.getAddress());
        if (connectState) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fires only if notifications never came on and no disconnect was requested in
                    // the meantime.
                    if (!connected && !disConnected) {
                        try {
                            bleCallback.onResult("connect timeout!", BleErrorCode.ERROR_CONNECT_TIMEOUT);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        disConnect();
                    }
                }
            }, BleConfig.TIMEOUT_CONNECT);

        } else {
            Log.e(TAG, "connect fail  addr: " + dev.getAddress());
        }
    }

}
