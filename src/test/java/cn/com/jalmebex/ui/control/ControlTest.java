/*
 * Signs in and opens ControlActivity. Once the user's three doors are listed, it taps the open
 * button and runs the Bluetooth LE exchange with the BleDoor devices the test created until a
 * toast appears. Each test then checks that toast: which door answers and whether it accepts
 * decide the outcome.
 */
package cn.com.jalmebex.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.door.BleDoor;
import cn.com.jalmebex.ui.property.PropertyTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ControlActivity opens the user's doors (codes from the server) over Bluetooth LE; the stand-in door answers. */
public class ControlTest extends PropertyTestSupport {

    @Before
    public void signIn() throws Exception {
        BleDoor.prepare(RuntimeEnvironment.getApplication());
        login("13800000001", "123456"); // doors D0001 (阳光小区南门), D0002 (1栋单元门), D0004 (绿地花园大门)
    }

    /** Taps the open button and returns what the screen tells the user. */
    private String open() throws Exception {
        ControlActivity control = launch(ControlActivity.class);
        ListView doors = control.findViewById(R.id.list_view);
        waitFor(() -> doors.getCount() == 3);
        assertEquals("阳光小区南门", doors.getItemAtPosition(0));
        // The reset keeps an earlier toast from counting as the answer.
        ShadowToast.reset();
        control.findViewById(R.id.ll_buttom).performClick();
        // runUntil returns false if no toast appears, which fails the test.
        assertTrue(BleDoor.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void doorWithTheUsersCodeOpens() throws Exception {
        BleDoor door = new BleDoor("C0:FF:EE:00:00:02", "SMU-D0002", "0123ABCD");
        assertEquals("欢迎回家！", open());
        // opened counts the open commands the door received; exactly one is expected.
        assertEquals(1, door.opened);
    }

    @Test
    public void refusingDoorShowsTheFailure() throws Exception {
        new BleDoor("C0:FF:EE:00:00:02", "SMU-D0002", "0123ABCD").accept = false;
        assertEquals("开门失败，请重试!", open());
    }

    @Test
    public void noDoorOfTheUsersShowsNoDevice() throws Exception {
        // D0003 is not among the user's doors, so no device matches.
        new BleDoor("C0:FF:EE:00:00:03", "SMU-D0003", "0123ABCD");
        assertEquals("您没有匹配的设备号，请联系管理员添加", open());
    }
}
