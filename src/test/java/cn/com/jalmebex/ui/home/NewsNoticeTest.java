/*
 * Drives the news list, news details, notice list, notice details and community post adapter under
 * Robolectric, against the server the tests run against. Each test builds a screen, then uses
 * settle and waitFor so posted work and network answers reach the main looper before it asserts on
 * rows, toasts, started intents or the WebView shadow. A screen reached by a tap is built from the
 * intent the previous activity recorded, through next or getNextStartedActivity, so each step runs
 * the same extras the app sends.
 */
package cn.com.jalmebex.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.LinliArticlesResp;
import cn.com.jalmebex.request.resp.NotifyResp;
import cn.com.jalmebex.ui.community.CommunityArticlesAdapter;
import cn.com.jalmebex.ui.news.NewsActivity;
import cn.com.jalmebex.ui.news.details.NewsDetailsActivity;
import cn.com.jalmebex.ui.notice.NoticeActivity;
import cn.com.jalmebex.ui.notice.details.NoticeDetailsActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;

public class NewsNoticeTest extends HomeTestSupport {

    @Test
    public void newsListsPagesAndSharesTheDetailsPage() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        settle();
        ListView list = news.findViewById(R.id.list_view);
        // rows leaves out the header and the load-more footer, so 20 is the item count of page 1
        // alone.
        waitFor(() -> rows(list) == 20);
        dragToEnd(list); // the user scrolls to the end of page 1: page 2 loads
        // One more row means page 2 added a single item to the 20 of page 1.
        waitFor(() -> rows(list) == 21);
        TextView footer = news.findViewById(in.srain.cube.R.id.cube_views_load_more_default_footer_text_view);
        assertEquals("All the data has been loaded", footer.getText().toString()); // maxPage 2: no page 3
        tap(list, 0);
        // next asserts that the recorded intent names NewsDetailsActivity, then builds it from
        // that intent, so the details page gets the tapped item's extras.
        NewsDetailsActivity details = next(news, NewsDetailsActivity.class);
        ShadowWebView web = shadowOf((WebView) details.findViewById(R.id.web_view));
        assertEquals("http://news.example/f/view/a3.html", web.getLastLoadedUrl());
        details.findViewById(R.id.title_header_right_img).performClick();
        // The share button starts a chooser, so the share intent itself is the EXTRA_INTENT
        // carried inside it.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("社区义诊活动", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://news.example/f/view/a3.html"));
    }

    @Test
    public void aFailedNextPageLoadsOnTheNextScroll() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        settle();
        ListView list = news.findViewById(R.id.list_view);
        waitFor(() -> rows(list) == 20);
        // setProperty returns the previous value, which the finally block puts back so that later
        // requests reach the server again; port 1 makes the page 2 request fail and the app toast
        // its network error.
        String port = System.setProperty("http.proxyPort", "1"); // the network is down while page 2 loads
        try {
            dragToEnd(list);
            waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Scrolling back to the top is needed because dragToEnd does nothing while the last row is
        // already visible; after it, the next drag reaches the end again and asks for page 2 once
        // more.
        list.setSelection(0);
        settle();
        dragToEnd(list); // back online, the user scrolls to the end again: page 2 loads
        waitFor(() -> rows(list) == 21);
    }

    @Test
    public void aRecycledPostRowWithoutAPhotoShowsTheDefaultAvatar() throws Exception {
        CommunityArticlesAdapter adapter = new CommunityArticlesAdapter(ctx);
        // Gson's fromJson reads leniently, so unquoted names and single quotes parse; the second
        // post has an empty createPhoto.
        adapter.setList(Arrays.asList(new Gson().fromJson("[{createPhoto:'u1.png'},{createPhoto:''}]", LinliArticlesResp.DataBean[].class)));
        ListView list = new ListView(ctx);
        View row = adapter.getView(0, null, list);
        ImageView avatar = row.findViewById(R.id.iv_header);
        waitFor(() -> avatar.getDrawable() != null); // the first author's photo
        // Passing row as the convertView reuses the ImageView that already holds the first photo,
        // so the check shows the empty photo replaces it with ic_def_header instead of leaving the
        // old image.
        adapter.getView(1, row, list);
        assertEquals(R.drawable.ic_def_header, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aReadNoticeShowsAsRead() throws Exception {
        login(USER, PWD);
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        settle();
        ListView list = notices.findViewById(R.id.list_view);
        waitFor(() -> rows(list) == 3);
        // Scans for the first notice whose read_flag is 0, the one whose iv_read marker must show.
        int p = 0;
        while (((NotifyResp.DataBean) list.getItemAtPosition(p)).getRead_flag() != 0) p++;
        // The row view is kept so its marker can be watched after the tap, without asking the list
        // for it again.
        View row = list.getChildAt(p);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_read).getVisibility());
        tap(list, p);
        Intent open = shadowOf(notices).getNextStartedActivity();
        assertEquals(((NotifyResp.DataBean) list.getItemAtPosition(p)).getTitle(), open.getStringExtra("title"));
        // The marker hides on the same row without a reload, so the tap updates the row locally.
        waitFor(() -> row.findViewById(R.id.iv_read).getVisibility() == View.GONE);
        final int read = p;
        pull(notices.findViewById(R.id.load_more_list_view_ptr_frame)); // the server now has it read
        // After the pull reloads page 1, read_flag comes from the server, so 1 means the server
        // recorded the read.
        waitFor(() -> ((NotifyResp.DataBean) list.getItemAtPosition(read)).getRead_flag() == 1);
        assertEquals(View.GONE, list.getChildAt(read).findViewById(R.id.iv_read).getVisibility());
    }

    @Test
    public void noticeDetailsPageGetsItsValuesThroughTheBridge() throws Exception {
        Intent intent = new Intent(ctx, NoticeDetailsActivity.class)
                .putExtra("title", "停水通知").putExtra("time", "2024-04-18 17:00").putExtra("htmlContent", "<p>停水</p>");
        NoticeDetailsActivity details = Robolectric.buildActivity(NoticeDetailsActivity.class, intent).setup().get();
        WebView view = details.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(view);
        assertEquals("file:///android_asset/details.html", web.getLastLoadedUrl());
        // Robolectric's WebView loads no page, so onPageFinished is called by hand; it evaluates
        // script with title, time and htmlContent as a JSON array in that order, and the slash of
        // </p> comes out escaped.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl()); // Java calls the page's handler "parameter"
        assertTrue(web.getLastEvaluatedJavascript().contains("[\"停水通知\",\"2024-04-18 17:00\",\"<p>停水<\\/p>\"]"));
        Object bridge = web.getJavascriptInterface("_dsbridge"); // the page calls portal_parameter
        // setAccessible lets invoke succeed even when the bridge's class is not public. The
        // argument's _dscbstub names the callback cb, and the answer's title arrives escaped once
        // more, as a JSON string placed inside the evaluated script.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "portal_parameter", "{\"_dscbstub\":\"cb\"}");
        assertTrue(web.getLastEvaluatedJavascript().contains("\\\"title\\\":\\\"停水通知\\\""));
    }
}
