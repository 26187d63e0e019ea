package cn.com.jalmebex.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import backend.ServerTestBase;
import cn.com.jalmebex.MainActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;

import org.robolectric.Robolectric;

import java.time.Duration;

/** The screens of the home area against the replacement server: waits, taps and the next screen. */
public abstract class HomeTestSupport extends ServerTestBase {
    protected static final String USER = "13800000001", PWD = "123456";

    /** Lets a list screen's posted autoRefresh and its header's frames run, so page 1 is asked for. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** The app as the user opens it (guide already seen). */
    protected MainActivity main() {
        LocalSaveUtils.saveGuide(ctx, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Rows of a list without its load-more footer. */
    protected static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The user's pull-down on a list screen (once the last refresh has closed), then the refresh it starts. */
    protected static void pull(View ptr) {
        settle();
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 600; y += 50)
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 600, 0));
        settle();
    }

    /** The user's finger drags the list up, again until its last row shows, and lets go. */
    protected static void dragToEnd(ListView list) {
        for (long t = 0; t < 200_000 && list.getLastVisiblePosition() < list.getCount() - 1; t += 10_000) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int y = 380; y >= 0; y -= 20)
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 0, 0));
        }
    }

    protected static void tap(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
    }

    /** The screen the activity started last: checks its class and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String nextName(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
