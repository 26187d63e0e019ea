/*
 * Robolectric tests of InBleModuleSMU against a StandInDoor. setUp installs a new door and starts
 * the module before each test. Every call passes a printer callback that appends to got, and await
 * idles the main looper until got reaches a given count. Tests check the answer code of each call
 * and, through door.opened, whether the door really opened.
 */
package com.taldania.inble;

import static android.os.Looper.getMainLooper;
import static com.taldania.inble.InBleHostExample.await;
import static com.taldania.inble.InBleHostExample.printer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.taldania.inble.config.RoleEnum;
import com.taldania.inble.entity.Device;
import com.taldania.inble.entity.Result;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InBleModuleSMUTest {
    StandInDoor door;
    InBleModuleSMU module;
    /**
     * JUnit makes a new instance per test, so this list starts empty each time, while answers
     * accumulate across calls within one test.
     */
    final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        door = StandInDoor.install();
        module = InBleHostExample.startModule();
    }

    @Test
    public void doScanReportsTheDoor() throws Exception {
        module.doScan(null, printer(got));
        await(got, 1);
        // The first scan answer is a list of Device, and the door's fields are compared as one
        // concatenated string.
        Device d = ((List<Device>) got.get(0)).get(0);
        assertEquals(door.name + door.mac + door.aid + door.pid, d.name + d.mac + d.aid + d.pid);
    }

    @Test
    public void doOpenByDeviceIdOpensPerProtocolVersion() throws Exception {
        for (String version : new String[]{"UNENCRYPTED", "SMU", "ENCRYPTED"}) {
            module.doOpenByDeviceID(door.serial, door.mac, version, printer(got));
            // Waits for one more answer than already collected, since got still holds the answers
            // for the earlier versions.
            await(got, got.size() + 1);
            // 10005 is the success code expected for every protocol; the version string names the
            // failing case in the message.
            assertEquals(version, 10005, new JSONObject((String) got.get(got.size() - 1)).getInt("code"));
            for (int i = 0; i < 500 && door.connected(); i++) { // the plug-in lets go of the door before the next open
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        // Each of the three versions opened the door exactly once.
        assertEquals(3, door.opened);
    }

    @Test
    public void wrongKeyIsRefused() throws Exception {
        // A serial that is not the door's gives the wrong AES key, so the door refuses the command
        // and the module is expected to report 105.
        module.doOpenByDeviceID("SN-NOT-THIS-DOOR", door.mac, "ENCRYPTED", printer(got));
        await(got, 1);
        assertEquals(105, new JSONObject((String) got.get(0)).getInt("code"));
        assertEquals(0, door.opened);
    }

    @Test
    public void settingFromJsIsReportedOnce() throws Exception {
        InBleModuleSMU.class.getMethod("doSetting", String.class, String.class, String.class, JSCallback.class)
                .invoke(module, door.aid, door.mac, "1", printer(got)); // as the host calls a @JSMethod
        await(got, 1);
        for (int i = 0; i < 500 && door.connected(); i++) { // until the plug-in has let go of the door
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An extra wait and looper run, so that a second, late callback would still be caught by
        // the size check.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals(20001, ((Result) got.get(0)).code);
        module.inBleHandlerX.doSetting(door.aid, RoleEnum.NORMAL, "", door.mac); // a role with no command
        await(got, 2);
        assertEquals(106, ((Result) got.get(1)).code);
    }

    @Test
    public void openingAgainWhileConnectedOpens() throws Exception {
        door.ignore = 1; // the first open stays unanswered, the connection stays up
        module.doOpenByDeviceID(door.serial, door.mac, "UNENCRYPTED", printer(got));
        // Waits until the door has swallowed the first write, so the second tap arrives while the
        // first open is still unanswered and the connection is up.
        for (int i = 0; i < 500 && door.ignore > 0; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        module.doOpenByDeviceID(door.serial, door.mac, "UNENCRYPTED", printer(got)); // the user taps again
        await(got, 1);
        // The first answer to arrive must be a success.
        assertEquals(10005, new JSONObject((String) got.get(0)).getInt("code"));
    }
}
