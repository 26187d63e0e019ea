/*
 * Drives SGCBleManager against BleDoor instances, with BleDoor.prepare run before each test. open
 * initialises the manager, sets open type 2, starts doOpenByAllAuthority with a code list, runs
 * BleDoor.runUntil until the first callback is recorded, and returns that callback. Callbacks
 * append short strings to events; scan start and disconnect are not recorded.
 */
package com.vv.sgclibrary.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.jalmebex.door.BleDoor;

import com.vv.sgclibrary.ble.sgc.SgcBleScanCallback;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SGCBleManager driven as ControlActivity drives it, against the stand-in door. */
@RunWith(RobolectricTestRunner.class)
public class SGCBleManagerTest {
    private final List<String> events = new ArrayList<>();
    private final SgcBleScanCallback callback = new SgcBleScanCallback() {
        @Override public void onBleInfo(int i, String s) { events.add("info " + i); }
        @Override public void onScanStart() { }
        @Override public void onScanFinish(int i, String s) { events.add("finish " + i); }
        @Override public void onScanFailed(int i, String s) { events.add("scanFailed " + i); }
        @Override public void onOpenSuccess(String s) { events.add("opened " + s); }
        @Override public void onDisConnected(String s) { }
        @Override public void onOpenFailed(int i, String s) { events.add("failed " + i); }
    };

    @Before
    public void setUp() {
        BleDoor.prepare(RuntimeEnvironment.getApplication());
    }

    private String open(String codes) throws InterruptedException {
        SGCBleManager manager = SGCBleManager.getInstance().init(RuntimeEnvironment.getApplication()).enableLog(true);
        manager.setOpenType(2);
        manager.doOpenByAllAuthority(callback, codes);
        // Fails the test if no callback arrives before runUntil gives up.
        assertTrue(BleDoor.runUntil(() -> !events.isEmpty()));
        return events.get(0);
    }

    @Test
    public void strongestMatchingDoorOpens() throws Exception {
        // Both names end in a listed code; the test expects the door built with -40 to open, not
        // the one built with -85.
        new BleDoor("C0:FF:EE:00:00:01", "SMU-1A2B", "0123ABCD", -85);
        BleDoor near = new BleDoor("C0:FF:EE:00:00:02", "SMU-3C4D", "89ABCDEF", -40);
        assertEquals("opened C0:FF:EE:00:00:02", open("1A2B,3C4D,"));
        assertEquals(1, near.opened);
    }

    @Test
    public void allOpensTheNearestDoor() throws Exception {
        BleDoor door = new BleDoor("C0:FF:EE:00:00:01", "SMU-1A2B", "0123ABCD");
        // With the code ALL, the single door present is expected to open once.
        assertEquals("opened C0:FF:EE:00:00:01", open("ALL"));
        assertEquals(1, door.opened);
    }

    @Test
    public void releaseEndsAPendingScan() throws Exception {
        SGCBleManager manager = SGCBleManager.getInstance().init(RuntimeEnvironment.getApplication());
        manager.setOpenType(2);
        manager.doOpenByAllAuthority(callback, "1A2B");
        // release is called right after the open starts, without running the main looper in
        // between.
        manager.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the scan's end
        // No callback at all, not even a scan finish or a failure, may arrive after release.
        assertTrue(events.isEmpty());
    }
}
