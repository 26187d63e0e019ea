/*
 * Drives MainActivity's home and community tabs against the server using HomeTestSupport's
 * helpers. Fragments are found by tag, each tap is checked through the activity it starts, and
 * views that depend on data are awaited with waitFor. The tests cover the banner and ad rows, and
 * the menu grid with and without sign-in. They also cover switching the community from a popup and
 * how that affects the stored login info and the posts, the tab chosen from the more menu's
 * result, and the community tab's news and posts.
 */
package cn.com.jalmebex.ui.home;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.jalmebex.MainActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.LinliArticlesResp;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.ui.home.more.MoreMenuActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;

import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HomeTest extends HomeTestSupport {

    private static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
    }

    private static View community(MainActivity main) {
        // Idles first, so a fragment transaction posted by a tab click is committed before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("CommunityFragment").getView();
    }

    @Test
    public void adsAndBannerListOpenTheirTargets() throws Exception {
        login(USER, PWD);
        MainActivity main = main();
        View home = home(main);
        ListView list = home.findViewById(R.id.absBannerListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        ViewPager pager = (ViewPager) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        // With page 1 current, ViewPager's default offscreen limit of one keeps pages 0 to 2
        // attached, so all three can be clicked.
        pager.setCurrentItem(1, false);
        waitFor(() -> pager.getChildCount() == 3);
        Set<String> opened = new HashSet<>();
        // Child order need not follow page order, so the opened screens are compared as a set.
        for (int i = 0; i < 3; i++) {
            pager.getChildAt(i).performClick();
            opened.add(nextName(main));
        }
        assertEquals(new HashSet<>(Arrays.asList("ServiceContentActivity", "NewsDetailsActivity", "ShopWebActivity")), opened);

        View row = list.getChildAt(0);
        assertEquals("- 精选好物 -", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.findViewById(R.id.tvAbsImg).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertFalse(shop.getStringExtra("url").contains(USER)); // the sign-in goes in the POST body
        // The account and the target page, URL-encoded and ending in id s4, must arrive only in
        // the post extra.
        assertTrue(shop.getStringExtra("post").contains("account=" + USER));
        assertTrue(shop.getStringExtra("post").contains("gotoUrl=%2Fa%2Flife%2FshopLifeService%2FgetShopLifeDetail.ws%3Fid%3Ds4"));
    }

    @Test
    public void menuGridAsksSignInWhereNeededAndOpensItsScreens() throws Exception {
        // Starts signed out: the repair entry asks for sign-in, while the community entry only
        // switches tabs.
        MainActivity main = main();
        GridView grid = home(main).findViewById(R.id.grid_view);
        tap(grid, 0); // 报事报修 needs sign-in
        assertEquals("SignActivity", nextName(main));
        tap(grid, 3); // 邻里互动: the community tab
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.community_text).isSelected());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("CommunityFragment"));
        login(USER, PWD);
        tap(grid, 0);
        assertEquals("RepairListActivity", nextName(main));
        tap(grid, 1); // 物业缴费
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals("物业缴费", pay.getStringExtra("title"));
        // The payment page gets the signed-in phone as the last parameter of its url.
        assertTrue(pay.getStringExtra("url").endsWith("phone=" + USER));
    }

    @Test
    public void switchingTheCommunityChangesTheHome() throws Exception {
        login(USER, PWD);
        MainActivity main = main();
        View home = home(main);
        TextView name = home.findViewById(R.id.tv_unity_name);
        waitFor(() -> "阳光小区".equals(name.getText().toString()));
        pick(home, 1);
        waitFor(() -> "绿地花园".equals(name.getText().toString()));
        // After the switch, the stored user's first house entry is community c2.
        assertEquals("c2", LocalSaveUtils.fetchUserInfo(ctx).getSingleObject().getSysCommunityVoListBean().get(0).getCommunityId());
        main.findViewById(R.id.community_layout).performClick(); // the posts follow the new community
        ListView posts = community(main).findViewById(R.id.list_view_artcles);
        waitFor(() -> posts.getAdapter().getCount() > 0);
        assertEquals("绿地花园", communityOfPosts(posts));
        main.findViewById(R.id.home_layout).performClick();
        LoginResp stored = LocalSaveUtils.fetchUserInfo(ctx);
        stored.getSingleObject().setSysCommunityVoListBean(null); // login info saved with no house list
        LocalSaveUtils.saveUser(ctx, stored);
        pick(home, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // a touch outside, while it switches
        // With no house list saved, picking row 0 must still switch back, even though the popup is
        // dismissed mid-switch.
        waitFor(() -> "阳光小区".equals(name.getText().toString()));
        assertFalse(ShadowToast.showedToast(ctx.getString(R.string.response_format_error))); // not shown as failed
    }

    /** The one community all listed posts are of. */
    private static String communityOfPosts(ListView posts) {
        // Collects the community name of every adapter item; the assertion shows the set and fails
        // unless it holds exactly one name.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < posts.getAdapter().getCount(); i++)
            names.add(((LinliArticlesResp.DataBean) posts.getAdapter().getItem(i)).getCommunityName());
        assertEquals(names.toString(), 1, names.size());
        return names.iterator().next();
    }

    /** Opens the community popup and picks a row. */
    private static void pick(View home, int row) throws Exception {
        // The popup's content view is the ListView itself, expected to hold the two communities; a
        // click with a null view is enough to reach its item listener.
        home.findViewById(R.id.ll_unity).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = (ListView) popup.getContentView();
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, row, row);
    }

    @Test
    public void moreMenuOpensEntriesAndReturnsATab() throws Exception {
        MainActivity main = main();
        tap(home(main).findViewById(R.id.grid_view), 4); // 更多
        // The more menu is started for a result, so the screen is built from the intent in that
        // for-result record.
        ShadowActivity.IntentForResult forMore = shadowOf(main).getNextStartedActivityForResult();
        MoreMenuActivity more = Robolectric.buildActivity(MoreMenuActivity.class, forMore.intent).setup().get();
        GridView grid = more.findViewById(R.id.grid_view);
        assertEquals(8, grid.getAdapter().getCount());
        tap(grid, 5); // 物业公告 needs sign-in
        assertEquals("SignActivity", nextName(more));
        tap(grid, 6);
        assertEquals("NewsActivity", nextName(more));
        login(USER, PWD);
        tap(grid, 5);
        assertEquals("NoticeActivity", nextName(more));
        tap(grid, 2); // 生活服务: back to the main screen's tab 1
        assertTrue(more.isFinishing());
        assertEquals(1, shadowOf(more).getResultIntent().getIntExtra("tab", -1));
        // Passing the more menu's result back to main is what selects tab 1, the service tab, and
        // deselects home.
        shadowOf(main).receiveResult(forMore.intent, Activity.RESULT_OK, shadowOf(more).getResultIntent());
        assertTrue(main.findViewById(R.id.service_text).isSelected());
        assertFalse(main.findViewById(R.id.home_text).isSelected());
    }

    @Test
    public void communityTabShowsTheCommunitysNewsAndPosts() throws Exception {
        login(USER, PWD);
        MainActivity main = main();
        main.findViewById(R.id.community_layout).performClick();
        View tab = community(main);
        ListView news = tab.findViewById(R.id.list_view), posts = tab.findViewById(R.id.list_view_artcles);
        // Both lists load asynchronously, so the wait covers two news rows and at least one post.
        waitFor(() -> news.getAdapter().getCount() == 2 && posts.getAdapter().getCount() > 0);
        assertEquals("阳光小区", communityOfPosts(posts));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.add_articles).getVisibility());
        tap(news, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals("社区义诊活动", details.getStringExtra("title"));
        // The news row passes its title and article url to the details screen as extras.
        assertEquals("http://news.example/f/view/a3.html", details.getStringExtra("articleUrl"));
        tap(posts, 0);
        assertNotNull(shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        tap(tab.findViewById(R.id.grid_view), 1); // 二手闲置
        // The grid cell passes its category type as it stands to the post list screen.
        assertEquals("2ee605f6126e462598364c72ae2963e6", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        tab.findViewById(R.id.tv_more).performClick();
        assertEquals("NewsActivity", nextName(main));
        // The second more link opens the full post list, as the first opened the news list.
        tab.findViewById(R.id.tv_a_more).performClick();
        assertEquals("ArticlesListActivity", nextName(main));
    }
}
