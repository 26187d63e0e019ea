/*
 * Drives the service area: the main tab's category grid and the services in a category, the
 * product detail screen with its web page, the evaluation tab and its replies, and two screens
 * built directly from intents or fragments. Before each test the user is signed in through
 * ServiceTestSupport. Screens are built with Robolectric, and the main looper is idled or polled
 * so that posted work and server answers run. The web page's side is simulated by js(), which
 * calls the Java objects the screen registered on the DWebView.
 */
package cn.com.jalmebex.ui.service;

import static cn.com.jalmebex.ui.service.ServiceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.EditText;

import cn.com.jalmebex.MainActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.ui.pay.PayActivity;
import cn.com.jalmebex.ui.service.fra.details.EvaluateDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    @Before
    public void setUp() {
        signIn("13800000001");
    }

    /** The detail screen as ServiceNewActivity opens it. */
    private static ServiceContentActivity content(String id, String price) {
        Intent in = new Intent(app(), ServiceContentActivity.class).putExtra("id", id).putExtra("salePrice", price)
                .putExtra("productName", "服务").putExtra("remarks1", "").putExtra("pic", "svc/1.jpg");
        ServiceContentActivity a = Robolectric.buildActivity(ServiceContentActivity.class, in).setup().get();
        // Runs the work that setup posted to the main looper before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** What the page does: calls a method of a Java object the screen gave the web view. */
    private static void js(DWebView web, String object, String method, String... args) throws Exception {
        Object o = shadowOf(web).getJavascriptInterface(object);
        // Every declared method with that name is invoked with the same strings. An overload with
        // a different parameter count would throw IllegalArgumentException.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // Needed when the interface object's class or method is not public.
                m.setAccessible(true);
                // The cast to Object[] spreads the strings so that each becomes one parameter,
                // instead of all of them being passed as a single array argument.
                m.invoke(o, (Object[]) args);
            }
        }
    }

    @Test
    public void serviceTabListsCategoriesAndACategoryItsServices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.service_layout).performClick();
        // Idling lets the tab's fragment transaction commit, so the tag lookup below finds its
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView grid = main.getSupportFragmentManager().findFragmentByTag("ServiceNewFragment").getView().findViewById(R.id.grid_view);
        clickRow(grid, rowWith(grid, "家政保洁"));
        ServiceNewActivity services = next(main, ServiceNewActivity.class);
        assertEquals("家政保洁服务", text(services, R.id.title_header_text));
        AbsListView list = services.findViewById(R.id.list_view);
        // Used only to assert that this row exists; rowWith waits until it does.
        rowWith(list, "擦玻璃");
        clickRow(list, rowWith(list, "日常保洁"));
        // The intent is taken without building the screen, because only its extras are checked.
        Intent detail = shadowOf(services).getNextStartedActivity();
        assertEquals(ServiceContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", detail.getStringExtra("id"));
        assertEquals("99.00", detail.getStringExtra("salePrice"));
    }

    @Test
    public void waresTakesQuantityAndDateThenOrdersAndGoesToPayment() throws Exception {
        ServiceContentActivity a = content("s4", "18.00");
        DWebView web = a.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("getShopLifeDetail.ws?id=s4"));
        assertEquals("价格：￥18.00", text(a, R.id.tv_price));
        // Simulates the page reporting a quantity of 2 and a total of 36.00; the price label
        // follows the total.
        js(web, "uoozi", "changCount", "2", "36.00");
        assertEquals("价格：￥36.00", text(a, R.id.tv_price));
        // A dsbridge-style call: the method name, then JSON arguments whose _dscbstub names the
        // page callback that later receives the chosen time.
        js(web, "_dsbridge", "call", "changeTimes", "{\"_dscbstub\":\"onTime\"}");
        clickInDialog("确定");
        // After the date dialog is confirmed, the callback is evaluated with a "yyyy-MM-dd HH:mm"
        // string.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().matches(".*onTime.*\\(\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\"\\)"));
        a.findViewById(R.id.btn_buy).performClick();
        // Choosing the address row places the order and moves on to payment.
        clickInDialog("1栋1单元101");
        PayActivity pay = next(a, PayActivity.class);
        assertTrue(pay.getIntent().getStringExtra("code").startsWith("O"));
        assertEquals("￥36.00", text(pay, R.id.tv_price));
    }

    @Test
    public void evaluationsTabOpensAnEvaluationWhereAReplyShows() {
        ServiceContentActivity a = content("s1", "99.00");
        // The tab is found by its text inside the indicator and tapped.
        find(a.findViewById(R.id.magic_indicator), "评价").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView list = a.getSupportFragmentManager().findFragmentByTag("mEvaluateFragmnet").getView().findViewById(R.id.list_view);
        clickRow(list, rowWith(list, "阿姨很细心"));
        EvaluateDetailsActivity details = next(a, EvaluateDetailsActivity.class);
        assertEquals("张三", text(details, R.id.tv_name));
        AbsListView replies = details.findViewById(R.id.list_view);
        rowWith(replies, "我也觉得不错");
        ((EditText) details.findViewById(R.id.ed_content)).setText("周末还约阿姨");
        details.findViewById(R.id.btn_save).performClick();
        // The posted reply must show up in the same list.
        rowWith(replies, "周末还约阿姨");
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unopenedScreensShowTheirData() {
        ServiceDetailsActivity d = Robolectric.buildActivity(ServiceDetailsActivity.class,
                new Intent().putExtra("id", "s2").putExtra("salePrice", "59.00")).setup().get();
        assertEquals("价格：59.00", text(d, R.id.tv_price));
        // A bare FragmentActivity hosts ServiceFragment. commitNow attaches it at once, so getView
        // is not null on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServiceFragment f = new ServiceFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        AbsListView list = f.getView().findViewById(R.id.list_view);
        rowWith(list, "桶装水");
        // adapter() unwraps the list adapter, so the load-more footer is not counted.
        assertEquals(4, adapter(list).getCount());
    }
}
