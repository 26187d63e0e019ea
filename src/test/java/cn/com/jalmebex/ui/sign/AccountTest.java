/*
 * Checks the account flows through the app's screens: field validation on sign-in, the server's
 * error message, what a successful sign-in stores and sends, sign-up and password reset with SMS
 * codes, password change, and the settings screen with its call and sign-out. The server is
 * started once for the class. One test wraps the default ProxySelector to record request paths,
 * and the original is restored after every test. SMS codes are read from the system property
 * backend.sms.<phone>. Each sign-up registers a new phone number derived from System.nanoTime().
 */
package cn.com.jalmebex.ui.sign;

import static cn.com.jalmebex.ShellTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import cn.com.jalmebex.MainActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.ui.setting.SettingActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sign in, sign up, forgotten and changed password, settings and sign out, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Instance fields are set again for each test, because JUnit builds a new instance per test
     * method.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured before any test replaces it, so restoreProxies can put it back.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @BeforeClass
    public static void startServer() {
        server();
    }

    @After
    public void restoreProxies() {
        // Keeps the recording selector from one test out of the tests that run after it.
        ProxySelector.setDefault(proxies);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // getError is null when the field shows no error.
        return e == null ? null : e.toString();
    }

    private static void toast(String text) throws InterruptedException {
        // Toasts appear after the server answers, so the latest toast is polled instead of read
        // once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers a new phone on the sign-up screen the intent opens; returns the phone. */
    private static String signUp(Intent intent, String pwd) throws Exception {
        // nanoTime / 1000 % 100000000, zero-padded to eight digits, follows "137". For example,
        // 123456789012345 becomes 123456789012, then 56789012, giving "13756789012", an 11-digit
        // phone.
        String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
        SignUpActivity up = start(intent);
        type(up, R.id.et_phone, phone);
        click(up, R.id.bt_code);
        // The code is read only after the "sent" toast appears.
        toast("验证码已发送");
        type(up, R.id.et_code, System.getProperty("backend.sms." + phone));
        type(up, R.id.et_pwd, pwd);
        click(up, R.id.btn_sign_up);
        waitFor(up::isFinishing);
        // Sign-up reports success to its caller with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        return phone;
    }

    @Test
    public void signInChecksFieldsWithTheValidationRules() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        click(sign, R.id.ll_login);
        assertEquals("不能为空", error(sign, R.id.ed_user_name));
        assertEquals("不能为空", error(sign, R.id.ed_user_pwd));
        type(sign, R.id.ed_user_name, "1");
        type(sign, R.id.ed_user_pwd, "12345678901234567");
        click(sign, R.id.ll_login);
        assertEquals("长度不能少于2个字符", error(sign, R.id.ed_user_name));
        assertEquals("长度不能超过16个字符", error(sign, R.id.ed_user_pwd));
        // Nothing is started while any field fails validation.
        assertNull(shadowOf(sign).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        type(sign, R.id.ed_user_name, "13800000001");
        type(sign, R.id.ed_user_pwd, "wrong-pwd");
        click(sign, R.id.ll_login);
        toast("用户名或密码错误");
        // A rejected password leaves the app signed out.
        assertFalse(LocalSaveUtils.isSiginIn(app));
    }

    @Test
    public void signInSavesUserSetsAliasAndMainSendsStatistics() throws Exception {
        // Thread-safe list, because select runs on whichever thread opens a connection while the
        // test thread reads the paths.
        List<String> paths = new CopyOnWriteArrayList<>();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                paths.add(uri.getPath());
                // Delegates to the saved selector so requests still reach the server; the path is
                // only recorded.
                return proxies.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        MainActivity main = signIn("13800000001", "123456");
        assertTrue(LocalSaveUtils.isSiginIn(main));
        assertEquals("u1", LocalSaveUtils.fetchUserInfo(main).getSingleObject().getId());
        assertEquals("13800000001", LocalSaveUtils.fetchSignInInfo(main)[0]);
        // Waits until the push alias, the user's id, is written to the named preferences file.
        waitFor(() -> "u1".equals(app.getSharedPreferences("jpush_standin", 0).getString("alias", null)));
        // Proves that MainActivity sent the statistics request.
        waitFor(() -> paths.contains("/a/sys/sysAccording/recordSysAccording.ws"));
    }

    @Test
    public void signUpWithSmsCodeThenSignsIn() throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        click(sign, R.id.tv_resister);
        ShadowActivity.IntentForResult up = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(1001, up.requestCode);
        // The sign-up intent is also listed among the plain started activities. Clearing it makes
        // next(sign) return what sign starts after the result arrives.
        shadowOf(sign).clearNextStartedActivities();
        String phone = signUp(up.intent, "secret1");
        // Returning RESULT_OK for the sign-up request is expected to take the sign screen on to
        // MainActivity.
        shadowOf(sign).receiveResult(up.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), next(sign).getComponent().getClassName());
        assertEquals(phone, LocalSaveUtils.fetchUserInfo(app).getSingleObject().getLoginName());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        String phone = signUp(new Intent(app, SignUpActivity.class), "secret1");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        click(sign, R.id.tv_forgetpassword);
        ForgetPwdActivity forget = start(next(sign));
        type(forget, R.id.et_phone, "1234567");
        click(forget, R.id.btn_sign_up);
        // An invalid number is rejected before any code is requested.
        assertEquals("不是有效的手机号码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_phone, phone);
        click(forget, R.id.bt_code);
        // The button's countdown ending in "秒" shows that the code request went through.
        waitFor(() -> text(forget, R.id.bt_code).endsWith("秒"));
        type(forget, R.id.et_code, System.getProperty("backend.sms." + phone));
        type(forget, R.id.et_pwd, "secret2");
        click(forget, R.id.btn_sign_up);
        toast("密码已重置，请重新登录");
        assertTrue(forget.isFinishing());
        // Signing in with the new password proves the reset took effect.
        assertTrue(LocalSaveUtils.isSiginIn(signIn(phone, "secret2")));
    }

    @Test
    public void passwordChangedFromSettingsSignsIn() throws Exception {
        String phone = signUp(new Intent(app, SignUpActivity.class), "secret1");
        MainActivity main = signIn(phone, "secret1");
        click(main, R.id.me_layout);
        click(main, R.id.tv_setting);
        SettingActivity setting = start(next(main));
        click(setting, R.id.ll_revise_pwd);
        UpdataPwdActivity update = start(next(setting));
        type(update, R.id.et_old_pwd, "secret1");
        type(update, R.id.et_pwd_new_01, "secret3");
        type(update, R.id.et_pwd_new_02, "secret4");
        click(update, R.id.btn_save);
        // The two new passwords must match before anything is sent.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_pwd_new_02, "secret3");
        click(update, R.id.btn_save);
        toast("密码修改成功");
        assertTrue(update.isFinishing());
        assertTrue(LocalSaveUtils.isSiginIn(signIn(phone, "secret3")));
    }

    @Test
    public void settingsShowVersionAndPhoneCallAndSignOut() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.me_layout);
        click(main, R.id.tv_setting);
        Intent settings = next(main);
        SettingActivity setting = start(settings);
        assertEquals("1.0", text(setting, R.id.tv_version));
        waitFor(() -> text(setting, R.id.tv_phone).equals("400-800-0000"));
        // Only create() runs, so the screen shows what it reads at creation, before the later
        // lifecycle steps run.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, settings).create().get();
        assertEquals("400-800-0000", text(again, R.id.tv_phone)); // the stored number, before the server answers

        click(setting, R.id.ll_customer_phone);
        String[] call = {Manifest.permission.CALL_PHONE};
        // Tapping the phone row first asks for CALL_PHONE.
        assertArrayEquals(call, shadowOf(setting).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(call);
        // The permission is granted and the result is delivered by hand with request code 1016,
        // which leads the screen to start the call.
        setting.onRequestPermissionsResult(1016, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = next(setting);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-800-0000", dial.getDataString());

        // Cancel signs out, clears the stored user and returns to MainActivity.
        click(setting, R.id.btn_cancel);
        assertEquals(MainActivity.class.getName(), next(setting).getComponent().getClassName());
        assertFalse(LocalSaveUtils.isSiginIn(app));
        assertNull(LocalSaveUtils.fetchUserInfo(app));
    }
}
