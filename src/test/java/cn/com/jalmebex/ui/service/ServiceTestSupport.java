package cn.com.jalmebex.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.com.jalmebex.request.LoginRequest;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The service area's tests: the replacement server, sign-in, waiting, finding and clicking. */
public class ServiceTestSupport {
    /** Collects one request's answer; get() waits for it and fails on an error. */
    public static class Answer<T> implements HttpEventListener<T> {
        T value;
        String error;

        @Override
        public void onRequestFinish(T t) {
            value = t;
        }

        @Override
        public void onResponseError(int code, String message) {
            error = code + " " + message;
        }

        public T get() {
            waitFor(() -> value != null || error != null);
            assertNull(error);
            return value;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as 张三 (13800000001, two houses) or 李四 (13800000002, one house). */
    public static void signIn(String mobile) {
        backend.BackendServer.start(Integer.getInteger("http.proxyPort"));
        Answer<LoginResp> login = new Answer<>();
        new LoginRequest(app(), login).fetchData(mobile, "123456");
        LocalSaveUtils.saveUser(app(), login.get());
        LocalSaveUtils.saveUserIsSignin(app(), true);
        LocalSaveUtils.saveGuide(app(), true);
    }

    /** Lets the main looper (Volley's answers, posted refreshes, header animations) run until done. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen the activity started last, checked to be of the given type and set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app's adapter behind a list (without the load-more footer). */
    public static Adapter adapter(AbsListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row i as the adapter draws it. */
    public static View row(AbsListView list, int i) {
        return adapter(list).getView(i, null, list);
    }

    /** Waits for a row whose view shows the text; returns its position. */
    public static int rowWith(AbsListView list, String text) {
        int[] found = {-1};
        waitFor(() -> {
            for (int i = 0; i < adapter(list).getCount() && found[0] < 0; i++) {
                if (find(row(list, i), text) != null) found[0] = i;
            }
            return found[0] >= 0;
        });
        return found[0];
    }

    public static void clickRow(AbsListView list, int i) {
        list.performItemClick(row(list, i), i, i);
    }

    /** The first view under root whose text contains the given text. */
    public static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the view showing the text in the dialog shown last. */
    public static void clickInDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
