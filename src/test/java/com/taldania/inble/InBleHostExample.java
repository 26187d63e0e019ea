package com.taldania.inble;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the door plug-in, as the DCloud/Weex host plays it: run the plug-in's app hook, create the
 * module registered as "InBleSMU" with an Activity as its instance's context, and call its JS methods with callbacks
 * that print what comes back. A stand-in door is in range. Run: mvn -B -q test -Dtest=InBleHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class InBleHostExample {

    static InBleModuleSMU startModule() throws Exception {
        new InBleAppProxy().onCreate(RuntimeEnvironment.getApplication());
        WXModule module = WXSDKEngine.getModule("InBleSMU").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        InBleModuleSMU smu = (InBleModuleSMU) module;
        smu.init();
        return smu;
    }

    /** A JS callback that prints what comes back, and keeps it. */
    static JSCallback printer(List<Object> got) {
        return data -> {
            System.out.println("InBleSMU -> " + data);
            got.add(data);
        };
    }

    /** Runs the main looper until n answers have come back (at most 10 s). */
    static void await(List<Object> got, int n) throws InterruptedException {
        for (int i = 0; i < 1000 && got.size() < n; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        StandInDoor door = StandInDoor.install();
        InBleModuleSMU module = startModule();
        List<Object> got = new ArrayList<>();
        module.doScan(null, printer(got));
        await(got, 1);
        module.doOpenByDeviceID(door.serial, door.mac, "ENCRYPTED", printer(got));
        await(got, 2);
    }
}
