/*
 * Plays a Bluetooth LE door lock inside Robolectric's Bluetooth shadows, so the app's real
 * scanning and GATT code runs against it. Each constructed door registers in a static list, and
 * runUntil repeatedly hands every door's advertisement to the running scans and advances the main
 * looper. When the app connects, the shadow's connection interceptor builds the door's service,
 * wraps the app's GATT callback and reports the connection from a background radio thread. Writes
 * to the RX characteristic go through a challenge and response, and replies come back on that
 * thread as TX notifications after replyDelay.
 */
package cn.com.jalmebex.door;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;

import cn.com.jalmebex.access.ble.BleService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test stand-in for an SMU door lock (no device here): a Nordic-UART peripheral played through Robolectric's
 * Bluetooth shadows, so the real RxAndroidBle / android.bluetooth code runs unchanged. It advertises its name and
 * the UART service, and answers from its own state: "getinfo@key" -> "KEY;RANDOM" (hex), then
 * "open@" + (KEY xor RANDOM, upper-case hex) -> "OK" if it matches and {@link #accept}, else "FALSE".
 * Use: {@link #prepare(Application)}, {@code new BleDoor(mac, name, keyHex)}, start the app's code, then
 * {@link #runUntil(BooleanSupplier)}, which advertises the doors to running scans and drives the main looper.
 */
public class BleDoor {
    public static final UUID NUS = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard client characteristic configuration descriptor, which the app writes to turn on TX
     * notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Every door constructed since the last prepare; runUntil advertises all of them.
     */
    private static final List<BleDoor> DOORS = new ArrayList<>();
    /**
     * One daemon thread sends the connection report and all replies, so they arrive off the main
     * thread after real delays, and it never keeps the JVM alive.
     */
    private static final ScheduledExecutorService RADIO = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "door-radio");
        t.setDaemon(true);
        return t;
    });

    public final String name;
    /**
     * Upper-cased, so the open command computed in answer always uses upper-case hex.
     */
    public final String key;
    /** false: the lock refuses (answers FALSE) */
    public volatile boolean accept = true;
    /** commands the door received, and how often it opened */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public volatile int opened;
    /** how long the door takes to answer a command, ms */
    public volatile long replyDelay = 20;
    public final BluetoothDevice device;
    public final byte[] advertisement;
    private final int rssi;
    /**
     * Scan callbacks that already got this door, compared by identity, because a scan is known by
     * its callback object.
     */
    private final Set<Object> seenBy = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Set by the first delivery to any scan and never cleared; runUntil waits on it before moving
     * the looper clock.
     */
    private volatile boolean seen;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    /**
     * The pending challenge: set by getinfo@key, consumed by the next open command, null when none
     * is pending.
     */
    private String random;

    /** Bluetooth on, location/Bluetooth permissions granted, BleService bindable (the system would host it). */
    public static void prepare(Application context) {
        // Doors from an earlier test would otherwise keep advertising in this one.
        DOORS.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BleService service = Robolectric.setupService(BleService.class);
        // A bind to BleService now returns this service's binder, since no system process hosts
        // services under Robolectric.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, BleService.class), service.onBind(null));
    }

    public BleDoor(String mac, String name, String keyHex) {
        // Default signal strength for doors whose RSSI does not matter.
        this(mac, name, keyHex, -55);
    }

    public BleDoor(String mac, String name, String keyHex, int rssi) {
        this.name = name;
        this.key = keyHex.toUpperCase(Locale.ROOT);
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac); // cached: the app gets this object
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The app's connectGatt on this device runs onConnect.
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        // Each advertising structure is a length byte covering the type byte and data, then the
        // type, then the data.
        ad.write(2); ad.write(0x01); ad.write(0x06);                         // flags
        ad.write(17); ad.write(0x07);                                        // complete 128-bit service UUIDs
        // The 128-bit UUID is written in little-endian order, as Bluetooth carries it: least
        // significant half first.
        ad.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(NUS.getLeastSignificantBits()).putLong(NUS.getMostSignificantBits()).array(), 0, 16);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        // For "SMU-1A2B" the name's 8 bytes give length 9, so the advertisement is 3 + 18 + 10 =
        // 31 bytes.
        ad.write(n.length + 1); ad.write(0x09); ad.write(n, 0, n.length);    // complete local name
        advertisement = ad.toByteArray();
        DOORS.add(this);
    }

    /** Delivers this door's advertisement once to each scan now running (new API with its filters, and legacy). */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter sa = shadowOf(adapter);
        ShadowBluetoothLeScanner ss = shadowOf(adapter.getBluetoothLeScanner());
        List<Object> running = new ArrayList<>(sa.getLeScanCallbacks());
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams p : ss.getActiveScans()) {
            ScanCallback cb = p.scanCallback();
            if (cb == null) continue;
            running.add(cb);
            // A scan without filters takes every result; otherwise one matching filter is enough.
            boolean match = p.scanFilters() == null || p.scanFilters().isEmpty();
            for (ScanFilter f : p.scanFilters() == null ? Collections.<ScanFilter>emptyList() : p.scanFilters()) {
                match |= f.matches(result);
            }
            // The add fails for a callback that was already served, so each scan sees this door
            // once although runUntil calls advertise every 10 ms.
            if (match && seenBy.add(cb)) {
                seen = true;
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        // Legacy scans carry no filters and get every door.
        for (BluetoothAdapter.LeScanCallback cb : sa.getLeScanCallbacks()) {
            if (seenBy.add(cb)) {
                seen = true;
                cb.onLeScan(device, rssi, advertisement);
            }
        }
        seenBy.retainAll(running); // a scan started again sees the door again
    }

    /**
     * Runs until done (at most ~10 s): advertises the doors, idles the main looper and lets its clock follow real
     * time, once every door was seen by a scan (or after 3 s), so that the app's scan timers end after the results.
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.nanoTime(), last = start;
        // Ten seconds of wall time at most, whether or not done ever holds.
        while (!done.getAsBoolean() && System.nanoTime() - start < 10_000_000_000L) {
            boolean allSeen = true;
            // A copy, so a door constructed during the loop cannot disturb the iteration.
            for (BleDoor door : new ArrayList<>(DOORS)) {
                door.advertise();
                allSeen &= door.seen;
            }
            // Runs the tasks due now without moving the looper clock.
            main.idle();
            long now = System.nanoTime();
            // Holding the clock until each door is seen keeps the app's scan timeouts from ending
            // a scan before its results; after 3 s it moves anyway. With no doors allSeen stays
            // true, so the clock follows real time from the first pass.
            if (allSeen || now - start > 3_000_000_000L) {
                // Moves the clock only by the wall time since the previous pass, for example 10 ms
                // of sleep plus the loop's own work.
                main.idleFor(Duration.ofNanos(now - last));
            }
            last = now;
            // Gives the radio thread's replies real time to arrive.
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    // ---- GATT side: runs inside device.connectGatt(...)
    private void onConnect(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService s = new BluetoothGattService(NUS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic t = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        t.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(rx);
        s.addCharacteristic(t);
        sg.addDiscoverableService(s);
        // Lets the app turn on TX notifications through its descriptor write.
        sg.allowCharacteristicNotification(t);
        // Shares the lock with notifyApp, which runs on the radio thread and reads these fields.
        synchronized (this) {
            gatt = g;
            tx = t;
            app = sg.getGattCallback();
            // The wrapper sees each write the app completes, so the door can answer it.
            sg.setGattCallback(new DoorSide(app));
        }
        // Reported after connectGatt has returned, as a real connection would be, and off the main
        // thread.
        RADIO.schedule(() -> sg.notifyConnection(device.getAddress()), 5, TimeUnit.MILLISECONDS);
    }

    private String answer(String cmd) {
        received.add(cmd);
        if ("getinfo@key".equals(cmd)) {
            StringBuilder r = new StringBuilder();
            Random rnd = new Random();
            // One random hex digit for each key digit, so the challenge is as long as the key.
            for (int i = 0; i < key.length(); i++) r.append("0123456789ABCDEF".charAt(rnd.nextInt(16)));
            random = r.toString();
            return key + ";" + random;
        }
        if (cmd.startsWith("open@") && random != null) {
            StringBuilder x = new StringBuilder();
            // Pairs of hex digits are XORed byte by byte: key 0123ABCD with random F0F0F0F0 gives
            // F1 D3 5B 3D, so only "open@F1D35B3D" opens.
            for (int i = 0; i + 1 < key.length(); i += 2) {
                int v = Integer.parseInt(key.substring(i, i + 2), 16) ^ Integer.parseInt(random.substring(i, i + 2), 16);
                x.append(String.format("%02X", v));
            }
            // Each challenge allows one open attempt; a later open without a new getinfo@key gets
            // no reply.
            random = null;
            if (accept && cmd.equals("open@" + x)) {
                opened++;
                return "OK";
            }
            return "FALSE";
        }
        // Unknown commands, and open without a pending challenge, get no notification.
        return null;
    }

    private void notifyApp(byte[] value) {
        synchronized (this) {
            // The value is set on the characteristic as well as passed as an argument, so the app
            // gets it from either the characteristic or the three-argument callback.
            tx.setValue(value);
            app.onCharacteristicChanged(gatt, tx, value);
        }
    }

    /** Forwards every GATT callback to the app's, and answers writes to RX after the write completed. */
    private class DoorSide extends BluetoothGattCallback {
        private final BluetoothGattCallback a;

        DoorSide(BluetoothGattCallback a) {
            this.a = a;
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            a.onConnectionStateChange(g, status, state);
        }

        @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
            a.onServicesDiscovered(g, status);
        }

        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            a.onDescriptorWrite(g, d, status);
        }

        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            a.onDescriptorRead(g, d, status);
        }

        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            a.onCharacteristicRead(g, c, status);
        }

        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            a.onMtuChanged(g, mtu, status);
        }

        @Override public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            a.onReadRemoteRssi(g, value, status);
        }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Read before forwarding, so a write the app starts from its own callback cannot
            // replace these bytes.
            byte[] written = shadowOf(g).getLatestWrittenBytes();
            a.onCharacteristicWrite(g, c, status);
            // Only RX writes are commands; descriptor writes such as enabling notifications pass
            // through onDescriptorWrite.
            if (!RX.equals(c.getUuid()) || written == null) return;
            String reply = answer(new String(written, StandardCharsets.UTF_8));
            if (reply != null) {
                // Sent from the radio thread replyDelay ms later, after the app has already seen
                // its write complete.
                RADIO.schedule(() -> notifyApp(reply.getBytes(StandardCharsets.UTF_8)), replyDelay, TimeUnit.MILLISECONDS);
            }
        }
    }
}
