/*
 * Bound service that owns one GATT connection and turns its callbacks into local broadcasts. A
 * client binds, takes the service from LocalBinder, and calls initialize and then connect. The
 * callback broadcasts ACTION_GATT_CONNECTED and starts discovery; after
 * ACTION_GATT_SERVICES_DISCOVERED the client calls enableTXNotification, and once
 * ACTION_TX_NOTIFICATION_ENABLED arrives it can call writeRXCharacteristic. Bytes arriving on the
 * TX characteristic are broadcast as ACTION_DATA_AVAILABLE with EXTRA_DATA, and unbinding closes
 * the connection.
 */
package cn.com.jalmebex.access.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

/**
 * Nordic UART (NUS) 蓝牙服务：连接设备、打开TX通知、写RX，并通过LocalBroadcast通知BleHelper
 */
public class BleService extends Service {
    private final static String TAG = "BleService";

    /**
     * These actions are sent only through LocalBroadcastManager, so only receivers registered
     * there within this app see them.
     */
    public final static String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
    public final static String ACTION_TX_NOTIFICATION_ENABLED = "com.nordicsemi.nrfUART.enableTXNotificationSucceed";
    public final static String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";

    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private final IBinder mBinder = new LocalBinder();

    /**
     * A local binder only works for clients in the same process, which get the service object
     * directly.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs when the last client unbinds; closing here releases the GATT client, so a
        // client that binds again must call connect.
        close();
        return super.onUnbind(intent);
    }

    /**
     * The system calls these on a Binder thread rather than the main thread;
     * LocalBroadcastManager.sendBroadcast delivers to receivers on the main thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Discovery is started as soon as the link is up; its result arrives in
                // onServicesDiscovered.
                Log.i(TAG, "Connected, discovering services: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The gatt object is kept here; close releases it, and connect also closes it
                // before making a new one.
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                // On failure nothing is broadcast, so a client waiting for
                // ACTION_GATT_SERVICES_DISCOVERED receives nothing.
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only a successful write to CCCD signals readiness; writes to any other descriptor
            // are ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && CCCD.equals(descriptor.getUuid())) {
                broadcastUpdate(ACTION_TX_NOTIFICATION_ENABLED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                // The characteristic's value at callback time is passed as a byte[] extra under
                // EXTRA_DATA.
                intent.putExtra(EXTRA_DATA, characteristic.getValue());
                LocalBroadcastManager.getInstance(BleService.this).sendBroadcast(intent);
            }
        }
    };

    private void broadcastUpdate(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Must succeed before connect, which returns false while mBluetoothAdapter is null.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // A previous GATT client is closed first, so the service holds at most one connection at a
        // time.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address string.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct attempt; true here only means the attempt started,
        // and the outcome arrives later in onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /**
     * Keeps the gatt object, so the disconnect callback still arrives and a later connect or close
     * can release it.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Two steps are needed: setCharacteristicNotification turns on delivery on the phone side, and
     * writing ENABLE_NOTIFICATION_VALUE to the CCCD descriptor asks the device to send.
     * onDescriptorWrite reports when the write completes.
     */
    public void enableTXNotification() {
        BluetoothGattCharacteristic txChar = getCharacteristic(TX_CHAR_UUID);
        BluetoothGattDescriptor descriptor = txChar == null ? null : txChar.getDescriptor(CCCD);
        // No connection, no discovered service, no TX characteristic or no descriptor all end in
        // the same DEVICE_DOES_NOT_SUPPORT_UART broadcast.
        if (descriptor == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(txChar, true);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    public void writeRXCharacteristic(byte[] value) {
        BluetoothGattCharacteristic rxChar = getCharacteristic(RX_CHAR_UUID);
        if (rxChar == null) {
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        rxChar.setValue(value);
        // writeCharacteristic returns false while another GATT operation is still pending; that
        // result is only logged, not reported to clients.
        Log.d(TAG, "write TXchar - status=" + mBluetoothGatt.writeCharacteristic(rxChar));
    }

    /**
     * Returns null when there is no connection, when services aren't discovered yet, or when uuid
     * is missing; both RX and TX are looked up under RX_SERVICE_UUID.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattService rxService = mBluetoothGatt == null ? null : mBluetoothGatt.getService(RX_SERVICE_UUID);
        return rxService == null ? null : rxService.getCharacteristic(uuid);
    }
}
