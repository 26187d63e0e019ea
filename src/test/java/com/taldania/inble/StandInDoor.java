/*
 * Simulates one BLE door for Robolectric tests. install advertises it to the shadow LE scanner,
 * and the shadow device's connection interceptor hands each GATT connection the app opens to
 * onConnect. onConnect builds the service, resets per-connection state and wraps the app's
 * callback. Each write to RX that arrives while TX notifications are on goes to answer, and the
 * reply comes back as a TX change 5 ms later on the radio thread. answer keeps the protocol state
 * in mask and sessionKey and counts accepted opens in opened. install must run before the code
 * under test scans, because it clears BleOperation.bleClient and adds the scan result.
 */
package com.taldania.inble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import com.taldania.inble.connect.BleOperation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A stand-in InBle door on Robolectric's Bluetooth shadows: it advertises the Nordic UART service with its PID/AID
 * (company 0xF1FF), and answers, from its own state, the exchanges of the three protocols (catalogue ble.md §3.4):
 * UNENCRYPTED "open@NAME"; SMU "getinfo@key" -> "KEY;MASK", then "open@" + KEY xor MASK; ENCRYPTED (AES, keys from
 * MD5 of its serial number and of the app's new key). A command it cannot read or check is refused ("FALSE").
 */
public class StandInDoor {
    /**
     * The service the door advertises and serves: RX takes the app's commands, and TX carries the
     * door's replies as notifications.
     */
    static final UUID NUS = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The descriptor on TX; writing the enable-notification value to it turns replies on.
     */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Identity shared by the advertisement and the protocol checks: the name for UNENCRYPTED, the
     * key for SMU, the serial for ENCRYPTED, and pid and aid in the advertisement.
     */
    final String mac = "C0:FF:EE:00:15:01", name = "SMU-0A1B2C", serial = "SN20240015";
    final String key = "5A3C96F00FA5C3E1", pid = "00001234", aid = "0000ABCD";
    /**
     * A single daemon thread delivers all replies in schedule order and does not keep the test JVM
     * alive.
     */
    final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "door-radio");
        t.setDaemon(true);
        return t;
    });
    /**
     * Counts accepted open commands over the door's life, across all three protocols; refused ones
     * are not counted.
     */
    int opened;
    /** how many commands the door leaves unanswered before it answers again */
    volatile int ignore;
    /**
     * State of the current connection, reset by onConnect, so a reconnect starts a fresh exchange.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    /**
     * True once the app's last descriptor write was the enable value; until then, writes to RX get
     * no reply.
     */
    private boolean notifying;
    /**
     * Set by getinfo@key and consumed by the next open@, so one mask serves exactly one SMU open.
     */
    private byte[] mask;
    /**
     * The AES key of the ENCRYPTED session, derived from the app's new key; it stays null until
     * the first encrypted command is accepted.
     */
    private String sessionKey;

    /** A phone with Bluetooth on and location permission granted, and this door in range. */
    static StandInDoor install() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BleOperation.bleClient = null; // the plug-in keeps its client statically: a new test is a new phone
        StandInDoor door = new StandInDoor();
        BluetoothDevice device = adapter.getRemoteDevice(door.mac);
        shadowOf(device).setName(door.name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // Each connectGatt to this device runs onConnect with the new BluetoothGatt.
        shadowOf(device).setGattConnectionInterceptor(door::onConnect);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        // Advertisement fields are laid out as length, type, then data, where the length counts
        // the type byte plus the data; 17 is one type byte plus the 16 UUID bytes written below.
        ad.write(new byte[]{2, 0x01, 0x06, 17, 0x07}, 0, 5);
        ByteArrayOutputStream uuid = new ByteArrayOutputStream(); // 128-bit UUIDs are little-endian in advertisements
        long[] halves = {NUS.getLeastSignificantBits(), NUS.getMostSignificantBits()};
        // Writing the least significant half first, each half from its lowest byte, gives the
        // whole UUID reversed: the 9e at the end of the string is the first byte out.
        for (long half : halves) for (int i = 0; i < 8; i++) uuid.write((int) (half >>> (8 * i)));
        ad.write(uuid.toByteArray(), 0, 16);
        // pid + aid is 16 hex digits, so special is 8 bytes and the field length is 3 + 8 = 11:
        // the type byte, two company bytes, then the data.
        byte[] special = hex(door.pid + door.aid);
        ad.write(3 + special.length);
        ad.write(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xF1}, 0, 3);
        ad.write(special, 0, special.length);
        // The name field is one type byte plus the 10 ASCII characters of SMU-0A1B2C, which gives
        // a length of 11.
        ad.write(1 + door.name.length());
        ad.write(0x09);
        ad.write(door.name.getBytes(StandardCharsets.US_ASCII), 0, door.name.length());
        // The door is reported with RSSI -52 and the current elapsed-realtime timestamp.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(ad.toByteArray()), -52, SystemClock.elapsedRealtimeNanos()));
        return door;
    }

    /**
     * Runs for each new connection. It builds the service, resets the exchange state and wraps the
     * app's callback so that the door can see every write.
     */
    private void onConnect(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        // The service is rebuilt on each connection so that discovery finds RX and TX with the
        // properties the app writes to and subscribes to.
        BluetoothGattService service = new BluetoothGattService(NUS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        sg.addDiscoverableService(service);
        // Lets the app enable notifications on tx through the shadow.
        sg.allowCharacteristicNotification(tx);
        gatt = g;
        // Captured before setGattCallback replaces it; every wrapper method forwards to this
        // original app callback.
        app = sg.getGattCallback();
        // A new connection needs notifications enabled again and starts a fresh SMU or ENCRYPTED
        // exchange.
        notifying = false;
        mask = null;
        sessionKey = null;
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // Every descriptor write sets notifying, and it is true only when the bytes
                // written equal the enable value, so writing anything else turns answers off.
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, sg.getLatestWrittenBytes());
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Read before the app's callback runs, so these are the bytes of this write even
                // if that callback writes again.
                byte[] written = sg.getLatestWrittenBytes();
                app.onCharacteristicWrite(g, c, status);
                // Writes to other characteristics, or writes made before notifications are on, get
                // no reply.
                if (RX.equals(c.getUuid()) && notifying) {
                    if (ignore > 0) {
                        // The command is swallowed with no reply and the connection stays up; the
                        // app sees only that its write completed.
                        ignore--;
                        return;
                    }
                    // The reply is computed now, from the state at write time; only its delivery
                    // is delayed.
                    byte[] answer = answer(written);
                    later(() -> {
                        tx.setValue(answer);
                        // Delivered as a TX change through the original app callback, using the
                        // gatt of the latest connection.
                        app.onCharacteristicChanged(gatt, tx, answer);
                    });
                }
            }
        });
        // The connection is reported after a delay, off the connecting call, once the wrapper is
        // in place.
        later(() -> sg.notifyConnection(mac));
    }

    /** Until the app closes its GATT client. */
    boolean connected() {
        // False before any connection and after the app closes the current gatt; a new connection
        // replaces gatt.
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    /** The door answers after the write has completed, as a radio does. */
    private void later(Runnable r) {
        // Every reply waits the same 5 ms on the single radio thread, so replies to two writes
        // keep the order of the writes.
        radio.schedule(r, 5, TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized because writes may arrive on different threads, and mask and sessionKey carry
     * state from one call to the next.
     */
    private synchronized byte[] answer(byte[] in) {
        // Plain-text commands are recognised first; any other input is treated as ENCRYPTED AES
        // bytes.
        String text = new String(in, StandardCharsets.US_ASCII);
        if (text.equals("getinfo@key")) {
            mask = new byte[4];
            // A new random 4-byte mask for each getinfo@key; the reply is the 16-hex-digit key, a
            // semicolon, and the mask as 8 hex digits.
            new SecureRandom().nextBytes(mask);
            return (key + ";" + hexOf(mask)).getBytes(StandardCharsets.US_ASCII);
        }
        if (text.startsWith("open@")) {
            // With no pending mask this is UNENCRYPTED and expects the name, compared
            // case-insensitively, so open@smu-0a1b2c is accepted. With a mask, it expects the 8
            // key bytes each xored with mask[i % 4], written as 16 hex digits.
            String expected = mask == null ? name.toUpperCase() : hexOf(xor(hex(key), mask));
            // The mask is cleared whether the open succeeds or fails, so a second open@ without a
            // new getinfo@key falls back to the name check.
            mask = null;
            return verdict(text.substring(5).equalsIgnoreCase(expected));
        }
        try {
            if (sessionKey == null) { // SET_NEWKEY under the key of its serial number
                // The first encrypted command of a connection is decrypted with MD5(serial) as 32
                // hex characters, whose ASCII bytes make a 32-byte AES key.
                byte[] plain = aes(Cipher.DECRYPT_MODE, md5(serial), in);
                // A first byte other than 0x69 is refused in plain text and leaves sessionKey
                // null.
                if (plain[0] != 0x69) return verdict(false);
                // The rest of the plain text is the app's new key, and its MD5 hex becomes the
                // session key for later commands.
                sessionKey = md5(new String(plain, 1, plain.length - 1, StandardCharsets.US_ASCII));
                // The reply is the serial number, encrypted under the new session key.
                return aes(Cipher.ENCRYPT_MODE, sessionKey, serial.getBytes(StandardCharsets.US_ASCII));
            }
            byte[] plain = aes(Cipher.DECRYPT_MODE, sessionKey, in); // OPEN_MAC + serial number
            // Opens only when the first byte is 0x40 and the rest is exactly this serial number.
            boolean ok = plain[0] == 0x40 && serial.equals(new String(plain, 1, plain.length - 1, StandardCharsets.US_ASCII));
            if (ok) opened++;
            // Once a session has started, the verdict is encrypted under the session key, unlike
            // the plain FALSE sent for input that cannot be decrypted.
            return aes(Cipher.ENCRYPT_MODE, sessionKey, (ok ? "OK" : "FALSE").getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            return verdict(false); // cannot read the command: refused, in plain text
        }
    }

    /**
     * The plain-text reply for UNENCRYPTED and SMU commands and for refused first ENCRYPTED
     * commands; it counts an accepted open.
     */
    private byte[] verdict(boolean ok) {
        if (ok) opened++;
        return (ok ? "OK" : "FALSE").getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] aes(int mode, String key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key string's ASCII bytes are used as the key itself, so the string's length chooses
        // AES-128, AES-192 or AES-256; the 32-character MD5 hex gives AES-256.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
        return cipher.doFinal(data);
    }

    private static String md5(String s) throws GeneralSecurityException {
        // Upper-case hex of the 16-byte digest, 32 characters.
        return hexOf(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.US_ASCII)));
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        // b repeats when it is shorter than a: with a of 8 bytes and b of 4, a[5] is xored with
        // b[1].
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i % b.length]);
        return r;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        // Two hex digits per byte, and an odd trailing digit is dropped; "00001234" gives 00 00 12
        // 34, and "F1" parses to 241, which is stored as (byte) -15.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // %02X applied to a negative Byte still prints two digits, because the formatter adds 256
        // to it: (byte) -15 gives F1.
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
