/*
 * Drives BleHelper through whole door exchanges inside Robolectric and checks the single result
 * code its listener reports. Each test builds doors with BleDoor, calls helper.start with the
 * codes to look for, then runs the main looper through BleDoor.runUntil until a code arrives. The
 * door's received commands and open count show what crossed the link.
 */
package cn.com.jalmebex.access.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.jalmebex.door.BleDoor;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BleHelper (bound BleService, legacy scan) against the stand-in door. */
@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {
    /**
     * Codes reported to the helper's listener, in arrival order; start returns the first of them.
     */
    private final List<Integer> results = new ArrayList<>();
    private BleHelper helper;

    @Before
    public void setUp() {
        // Clears doors left from an earlier test and readies Bluetooth, permissions and the bound
        // service before the helper is created.
        BleDoor.prepare(RuntimeEnvironment.getApplication());
        helper = BleHelper.getInstance(RuntimeEnvironment.getApplication(), (result, code) -> results.add(code));
    }

    @After
    public void tearDown() {
        helper.release();
    }

    private int start(String... codes) throws InterruptedException {
        helper.start(codes);
        // Fails the test when no code arrives within runUntil's ten-second wall-clock cap.
        assertTrue(BleDoor.runUntil(() -> !results.isEmpty()));
        return results.get(0);
    }

    @Test
    public void matchingDoorOpens() throws Exception {
        BleDoor door = new BleDoor("C0:FF:EE:00:00:01", "SMU-1A2B", "0123ABCD");
        // Only the second code fits this door's name, and the test expects it to match although it
        // is written in lower case.
        assertEquals(BleErrorCode.ERROR_SUCCESS, start("3c4d", "1a2b"));
        // Exactly two commands: the challenge request, then the open command, whose value depends
        // on the door's random answer and so is compared with itself.
        assertEquals(Arrays.asList("getinfo@key", door.received.get(1)), door.received);
        assertEquals(1, door.opened);
    }

    @Test
    public void slowDoorStillOpens() throws Exception {
        BleDoor door = new BleDoor("C0:FF:EE:00:00:01", "SMU-1A2B", "0123ABCD");
        door.replyDelay = 1600; // each reply within the 2 s command timeout; the exchange takes over 3 s
        assertEquals(BleErrorCode.ERROR_SUCCESS, start("1A2B"));
    }

    @Test
    public void refusingDoorGives998() throws Exception {
        new BleDoor("C0:FF:EE:00:00:01", "SMU-1A2B", "0123ABCD").accept = false;
        assertEquals(BleErrorCode.ERROR_FAIL, start("1A2B"));
    }

    @Test
    public void noDeviceGives2() throws Exception {
        // With no doors registered, runUntil lets the looper clock follow real time from its first
        // pass, so the helper's scan timers run out.
        assertEquals(BleErrorCode.ERROR_NODEVICE, start("1A2B"));
    }

    @Test
    public void otherDoorOnlyGives3() throws Exception {
        new BleDoor("C0:FF:EE:00:00:01", "SMU-3C4D", "0123ABCD");
        assertEquals(BleErrorCode.ERROR_NOPERMISSION, start("1A2B"));
    }

    @Test
    public void releaseDuringTheExchangeEndsIt() throws Exception {
        BleDoor door = new BleDoor("C0:FF:EE:00:00:01", "SMU-1A2B", "0123ABCD");
        door.replyDelay = 1000;
        helper.start(new String[]{"1A2B"});
        assertTrue(BleDoor.runUntil(() -> !door.received.isEmpty()));
        // Released after the first command reached the door but before its 1 s reply comes back.
        helper.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // past the command and connect timeouts
        // No code may be reported after release, not even by the command and connect timeouts that
        // the 4 s of idling passes.
        assertTrue(results.isEmpty());
    }
}
