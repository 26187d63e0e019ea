package cn.com.jalmebex;

import static cn.com.jalmebex.ShellTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.jalmebex.ui.guide.GuideActivity;
import cn.com.jalmebex.ui.house.HouseListActivity;
import cn.com.jalmebex.ui.order.OrderActivity;
import cn.com.jalmebex.ui.property.PropertyActivity;
import cn.com.jalmebex.ui.setting.SettingActivity;
import cn.com.jalmebex.ui.sign.SignActivity;
import cn.com.jalmebex.ui.sign.SignUpActivity;
import cn.com.jalmebex.ui.voucher.MyVoucherListActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The launcher, its guide, the four tabs, the me tab's screens and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startServer() {
        server();
    }

    private static boolean shows(Activity a, String tag) {
        return ((MainActivity) a).getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    @Test
    public void firstStartShowsGuideThenHomeWithServerBanner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(1001, guide.requestCode);
        shadowOf(main).clearNextStartedActivities();
        GuideActivity g = start(guide.intent);
        ViewPager pager = g.findViewById(R.id.view_pager);
        assertEquals(View.GONE, g.findViewById(R.id.btn_start).getVisibility());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(g, R.id.btn_start);
        assertTrue(g.isFinishing() && LocalSaveUtils.isGuide(g));
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.home_text).isSelected() && shows(main, "HomeFragment"));
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> banner.getAdapter().getCount() == 3); // the seeded ads replace the local image
    }

    @Test
    public void tabsOpenAndServiceAsksForSignIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.service_layout);
        assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.findViewById(R.id.service_text).isSelected());
        click(main, R.id.community_layout);
        assertTrue(main.findViewById(R.id.community_text).isSelected() && shows(main, "CommunityFragment"));
        click(main, R.id.me_layout);
        assertTrue(shows(main, "MeFragment") && !shows(main, "CommunityFragment"));
        assertEquals("登录/注册", text(main, R.id.tv_user_name));
        click(main, R.id.tv_house);
        assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main = signIn("13800000001", "123456");
        click(main, R.id.service_layout);
        assertTrue(main.findViewById(R.id.service_text).isSelected() && shows(main, "ServiceNewFragment"));
        click(main, R.id.home_layout);
        assertTrue(shows(main, "HomeFragment") && !shows(main, "ServiceNewFragment"));
    }

    @Test
    public void meTabShowsUserAndOpensItsScreens() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.me_layout);
        assertEquals("张三", text(main, R.id.tv_user_name));
        assertEquals("13800000001", text(main, R.id.tv_user_phone));
        int[] rows = {R.id.tv_house, R.id.tv_property, R.id.tv_order, R.id.tv_voucher, R.id.tv_setting};
        Class<?>[] screens = {HouseListActivity.class, PropertyActivity.class, OrderActivity.class,
                MyVoucherListActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void termsPageShowsTheServersArticle() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        click(signUp, R.id.tv_clause);
        MyWebActivity web = start(next(signUp));
        assertEquals("条款协议", text(web, R.id.title_header_text));
        WebView view = web.findViewById(R.id.webview_adv);
        waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<h3>用户协议</h3><p>1. 用户应如实填写注册信息。</p>"));
    }

    /** Test only: records the POST that the shop page's web view is asked to send. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        String url;
        byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            this.url = url;
            this.body = body;
        }
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void shopPageFromHomeLoadsItsUrl() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.ll_sc);
        Intent intent = next(main);
        ShopWebActivity shop = start(intent);
        assertEquals("帮到家商城", text(shop, R.id.title_header_text));
        PostedWebView page = Shadow.extract(shop.findViewById(R.id.web_view));
        assertEquals("https://community-shop.example/shop/mobileAccount/doRegister", page.url); // no sign-in in the address
        assertTrue(new String(page.body).contains("account=13800000001"));
    }

    @Test
    public void bannerPageLoadsTheServiceDetail() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("title", "日常保洁");
        extras.putString("id", "s1");
        BannerWebActivity banner = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                BannerWebActivity.class).putExtras(extras));
        assertEquals("日常保洁", text(banner, R.id.title_header_text));
        assertEquals("https://api.example/a/life/shopLifeService/getShopLifeDetail.ws?id=s1",
                shadowOf((WebView) banner.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
