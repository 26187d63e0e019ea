package cn.com.jalmebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.com.jalmebex.ui.sign.SignActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Shared steps of the shell tests and Start: the server, waiting on the paused main looper, screens by their intents. */
public class ShellTestSupport {
    public static void server() {
        backend.BackendServer.start(Integer.getInteger("http.proxyPort"));
    }

    /** Idles the main looper (Volley delivers there) until done, for up to 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity a screen started, waiting for it (e.g. after a request). */
    public static Intent next(Activity a) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks and lets what the click posted (e.g. a fragment transaction) run. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs in on SignActivity and starts the MainActivity it returns to. */
    public static MainActivity signIn(String user, String pwd) throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        shadowOf(sign).clearNextStartedActivities();
        type(sign, R.id.ed_user_name, user);
        type(sign, R.id.ed_user_pwd, pwd);
        click(sign, R.id.ll_login);
        return start(next(sign));
    }
}
