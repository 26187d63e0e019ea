package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.com.jalmebex.request.*;
import cn.com.jalmebex.request.resp.*;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** The app's request classes against the replacement server, which the app's hosts reach through the proxy port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        BackendServer.start(Integer.getInteger("http.proxyPort"));
    }

    protected interface Send<T> {
        void to(HttpEventListener<T> listener);
    }

    /** Sends and waits on the paused main looper: the bean, or "code:message" on an error. */
    protected static <T> Object call(Send<T> send) throws InterruptedException {
        final Object[] box = new Object[1];
        send.to(new HttpEventListener<T>() {
            public void onRequestFinish(T data) { box[0] = data; }
            public void onResponseError(int code, String msg) { box[0] = code + ":" + msg; }
        });
        waitFor(() -> box[0] != null);
        return box[0];
    }

    /** Idles the paused main looper (Volley delivers there) until done, at most ~10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    protected static <T> T ok(Send<T> send) throws InterruptedException {
        Object r = call(send);
        assertTrue("error " + r, !(r instanceof String));
        return (T) r;
    }

    /** Signs in as SignActivity does: the user is stored for the requests that read it. */
    protected LoginResp login(String name, String password) throws InterruptedException {
        LoginResp resp = ok(l -> new LoginRequest(ctx, l).fetchData(name, password));
        LocalSaveUtils.saveSignInInfo(ctx, name, password);
        LocalSaveUtils.saveUser(ctx, resp);
        LocalSaveUtils.saveUserIsSignin(ctx, true);
        return resp;
    }

    /** The code the server "sent" by SMS (it prints it and keeps it as a system property). */
    protected static String smsCode(String mobile) {
        return System.getProperty("backend.sms." + mobile);
    }

    /** Registers a new user with an SMS code and signs in. */
    protected LoginResp newUser(String password) throws InterruptedException {
        String mobile = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
        ok((Send<CommResp>) l -> new MobileCodeRequest(ctx, l).fetchData(mobile));
        ok((Send<CommResp>) l -> new RegisterUserRequest(ctx, l).fetchData(mobile, password, smsCode(mobile)));
        return login(mobile, password);
    }

    /** What a payment provider does after a payment: posts its notification to the server. */
    protected static void notifyPaid(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
