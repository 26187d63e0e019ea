/*
 * Exercises the request classes end to end. An in-process HttpServer is set as the http proxy
 * port, so plain-http requests land in its one handler. The handler records the target host, path
 * and decoded form body, then answers with the status and JSON the test set just before sending.
 * Each request gets a listener from into that fills a one-slot box, and await idles the paused
 * main looper until the box is filled. The https test starts BackendServer on the proxy port that
 * was set before this class ran.
 */
package cn.com.jalmebex.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.com.jalmebex.request.resp.CommunityResp;
import cn.com.jalmebex.request.resp.FindUserCouponResp;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.utils.Utils;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.Consumer;

/** The request classes against a test server on the http proxy port, and those that go over https against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private static HttpServer server;
    /**
     * Volatile because the handler reads status and reply and writes lastPath and lastBody on the
     * server's thread, while the test thread sets and checks them.
     */
    private static volatile int status;
    /**
     * proxyPort keeps the value setProperty returns, which is the port set before startServer;
     * stopServer restores it, and the https test starts BackendServer on it.
     */
    private static volatile String reply, lastPath, lastBody, proxyPort;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // own port: the replacement server may hold the proxy port
        proxyPort = System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        server.createContext("/", ex -> {
            // Requests sent through a proxy carry an absolute URI, so getHost gives the target
            // host and lastPath reads like app.example/a/life/....
            lastPath = ex.getRequestURI().getHost() + ex.getRequestURI().getPath();
            // The \A delimiter makes next() return the whole body as one token, so a body like
            // flag=0&pageNo=2&pageSize=20&userId=u1& loses only its last '&'.
            lastBody = URLDecoder.decode(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8").replaceAll("&$", ""); // Volley ends the form with '&'
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() { server.stop(0); System.setProperty("http.proxyPort", proxyPort); }

    /** Sends through the listener and waits on the paused main looper; the box gets the data or "code:msg". */
    private static Object await(Object[] box) throws Exception {
        // Up to 1000 rounds of idling plus a 10 ms sleep gives roughly ten seconds. Each idle runs
        // the callbacks posted to the main looper, and that is where the listener fills the box.
        for (int i = 0; i < 1000 && box[0] == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertNotNull("no callback", box[0]);
        return box[0];
    }

    /**
     * Success stores the parsed bean and failure stores a String, so a test tells them apart by
     * type or by a code prefix such as 803:.
     */
    private static <T> HttpEventListener<T> into(Object[] box) {
        return new HttpEventListener<T>() {
            public void onRequestFinish(T data) { box[0] = data; }
            public void onResponseError(int code, String msg) { box[0] = code + ":" + msg; }
        };
    }

    private Object community(int httpStatus, String json) throws Exception {
        status = httpStatus; reply = json;
        Object[] box = new Object[1];
        new CommunityRequest(ctx, this.<CommunityResp>into(box)).fetchData("cm1");
        return await(box);
    }

    @Test
    public void stateOneReachesListenerWithParsedBeanAndSavedUser() throws Exception {
        // Saving a user with id u1 is what puts userId=u1 into the coupon request body.
        LocalSaveUtils.saveUser(ctx, new Gson().fromJson("{\"state\":1,\"singleObject\":{\"id\":\"u1\"}}", LoginResp.class));
        status = 200;
        reply = "{\"state\":1,\"message\":\"\",\"maxPage\":3,\"data\":[{\"name\":\"满100减10\",\"couponPrice\":\"10\"}]}";
        Object[] box = new Object[1];
        new FindUserCouponRequest(ctx, this.<FindUserCouponResp>into(box)).fetchData(2, "0");
        FindUserCouponResp resp = (FindUserCouponResp) await(box);
        assertEquals(3, resp.getMaxPage());
        assertEquals("满100减10", resp.getData().get(0).getName());
        assertEquals("app.example/a/life/shopCoupon/findUserCoupon.ws", lastPath);
        // pageNo=2 and flag=0 come from the fetchData arguments; pageSize=20 is added by the
        // request itself.
        assertEquals("flag=0&pageNo=2&pageSize=20&userId=u1", lastBody);

        CommunityResp c = (CommunityResp) community(200, "{\"state\":1,\"data\":[{\"id\":\"r1\",\"name\":\"101\",\"phone\":\"13900000000\"}]}");
        assertEquals("13900000000", c.getData().get(0).getPhone());
        assertEquals("parentId=cm1", lastBody);
    }

    @Test
    public void failedStateGives803WithMessageOr801() throws Exception {
        assertEquals("803:小区不存在", community(200, "{\"state\":0,\"message\":\"小区不存在\"}"));
        // With state 0, any message text becomes the 803 error; with no message, the listener gets
        // 801 with a fixed text.
        assertEquals("801:Response format error", community(200, "{\"state\":0}"));
    }

    @Test
    public void httpFailureAndUnparsableBodyGive800() throws Exception {
        assertTrue(((String) community(500, "{}")).startsWith("800:"));
        // A 500 status and a data field that is a string rather than a list both end as 800.
        assertTrue(((String) community(200, "{\"state\":1,\"data\":\"\"}")).startsWith("800:"));
    }

    @Test
    public void passwordsCodesAndPaymentsReachTheServerOverHttps() throws Exception {
        // This class's server answers 500 below, so a login through the plain proxy would give 800
        // and fail the instanceof check; a parsed LoginResp shows the request reached
        // BackendServer.
        backend.BackendServer.start(Integer.parseInt(proxyPort)); // reached here only over https: the plain proxy is this class's server
        status = 500; reply = "{}";
        Object[] box = new Object[1];
        new LoginRequest(ctx, this.<LoginResp>into(box)).fetchData("13800000001", "123456");
        Object login = await(box);
        assertTrue(String.valueOf(login), login instanceof LoginResp);
        LoginResp user = (LoginResp) login;
        assertEquals("张三", user.getSingleObject().getName());
        LocalSaveUtils.saveUser(ctx, user);
        for (Consumer<Object[]> send : Arrays.<Consumer<Object[]>>asList( // plain mistakes: the server's answer is 801/803, a network error 800
                b -> new RegisterUserRequest(ctx, into(b)).fetchData("13800000001", "123456", "000000"),
                b -> new ForgetPwdRequest(ctx, into(b)).fetchData("13800000001", "123456", "000000"),
                b -> new UpdatePasswordRequest(ctx, into(b)).fetchData("654321", "000000"),
                b -> new BindCommunitySaveRequest(ctx, into(b)).fetchData("r102", "张三", "本人", "000000"),
                b -> new AliPayRequest(ctx, into(b)).fetchZFBData("no-such-order"),
                b -> new WeixPayRequest(ctx, into(b)).fetchWXData("no-such-order"))) {
            Object[] b = new Object[1];
            send.accept(b);
            String answer = String.valueOf(await(b));
            // Only 801 or 803 pass, which are rejections from the server; an 800 would mean no
            // usable answer came back.
            assertTrue(answer, answer.matches("80[13]:.*"));
        }
    }

    @Test
    public void checkMobile() {
        // An 11-digit number starting with 13 passes; a 12 prefix fails, and so does a 10-digit
        // number.
        assertTrue(Utils.checkMobile("13800138000"));
        assertFalse(Utils.checkMobile("12800138000"));
        assertFalse(Utils.checkMobile("1380013800"));
    }
}
