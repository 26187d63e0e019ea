/*
 * Drives the neighbour-post screens as a signed-in or signed-out user against the server. The
 * tests cover the list filtered by type and unfiltered, praise toggling, the details screen with
 * its images and comments, and posting with a picked photo. Screens are started and followed with
 * the helpers of NeighbourTestSupport. Rows are located by their content text with find, and every
 * check on data that loads asynchronously waits with waitFor.
 */
package cn.com.jalmebex.ui.articles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.loader.ImagePreviewDelActivity;
import cn.com.jalmebex.request.resp.LinliArticlesResp;
import cn.com.jalmebex.ui.articles.add.ArticlesAddActivity;
import cn.com.jalmebex.ui.articles.details.ArticlesDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ArticlesTest extends NeighbourTestSupport {

    /**
     * Returns the index of the first row whose content equals the text exactly, or -1. The content
     * argument is the receiver of equals, so a row with null content does not throw.
     */
    private static int find(List<LinliArticlesResp.DataBean> rows, String content) {
        for (int i = 0; i < rows.size(); i++) if (content.equals(rows.get(i).getContent())) return i;
        return -1;
    }

    /**
     * Binds each adapter row afresh with a null convertView and joins the tv_content texts with
     * '|', so contains works whether or not rows are laid out.
     */
    private static String comments(ArticlesDetailsActivity a) {
        ListView lv = a.findViewById(R.id.list_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_content)).getText()).append('|');
        return sb.toString();
    }

    @Test
    public void listShowsTheCommunitysPostsByTypeAndPraiseFollowsTheServer() throws Exception {
        login("13800000001", "123456");
        Bundle help = new Bundle();
        help.putString("type", "ee8b8cf4f2cf4fb7967121ad32045661");
        ArticlesListActivity byType = startList(ArticlesListActivity.class, help);
        waitFor(() -> !byType.getList().isEmpty());
        // Every row loaded with this type extra is expected to carry category 求助.
        for (LinliArticlesResp.DataBean d : byType.getList()) assertEquals("求助", d.getCategoryName());

        ArticlesListActivity list = startList(ArticlesListActivity.class, null);
        waitFor(() -> find(list.getList(), "出售九成新自行车一辆，有意私聊。") >= 0);
        for (LinliArticlesResp.DataBean d : list.getList()) assertEquals("阳光小区", d.getCommunityName());
        int row = find(list.getList(), "出售九成新自行车一辆，有意私聊。");
        ListView lv = list.findViewById(R.id.list_view);
        // The first click praises (tag 1) and the second withdraws it (tag 0). The tag changes
        // only once the server answers, hence the waitFor.
        for (int want : new int[]{1, 0}) {
            View zan = lv.getAdapter().getView(row, null, lv).findViewById(R.id.iv_zhan);
            zan.performClick();
            waitFor(() -> zan.getTag().equals(want));
            // a re-bound row (scrolling) shows the same state
            assertEquals(want, lv.getAdapter().getView(row, null, lv).findViewById(R.id.iv_zhan).getTag());
        }
    }

    @Test
    public void detailsShowThePostItsImagesAndCommentsAndAnAddedComment() throws Exception {
        login("13800000001", "123456");
        ArticlesListActivity list = startList(ArticlesListActivity.class, null);
        waitFor(() -> find(list.getList(), "出售九成新自行车一辆，有意私聊。") >= 0);
        tapRow(list, R.id.list_view, find(list.getList(), "出售九成新自行车一辆，有意私聊。"));
        ArticlesDetailsActivity details = next(list);
        waitFor(() -> comments(details).contains("多少钱？"));
        assertTrue(((TextView) details.findViewById(R.id.tv_des)).getText().toString().endsWith("出售九成新自行车一辆，有意私聊。"));
        assertEquals("李四", ((TextView) details.findViewById(R.id.tv_user_name)).getText().toString());

        // Cell 1 of the image grid opens the image preview screen.
        tapRow(details, R.id.grid_view, 1);
        assertEquals(ImagePreviewDelActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // The nanoTime suffix keeps the text unique, so contains cannot match a comment left by an
        // earlier run.
        String text = "明天下午能看车吗 " + System.nanoTime();
        ((EditText) details.findViewById(R.id.ed_content)).setText(text);
        details.findViewById(R.id.btn_save).performClick();
        waitFor(() -> comments(details).contains(text));
        // The input box is expected to be empty once the comment has been sent.
        assertEquals("", ((EditText) details.findViewById(R.id.ed_content)).getText().toString());
    }

    @Test
    public void aNewPostWithAnImageShowsInTheList() throws Exception {
        login("13800000001", "123456");
        ArticlesListActivity list = startList(ArticlesListActivity.class, null);
        list.findViewById(R.id.title_header_right_text).performClick();
        ArticlesAddActivity add = next(list);
        add.findViewById(R.id.tv_type).performClick();
        // Row 1 of the type dialog is expected to be 二手闲置, and the new post must then carry that
        // category.
        choose(1);
        assertEquals("二手闲置", ((TextView) add.findViewById(R.id.tv_type)).getText().toString());
        add.findViewById(R.id.tv_add).performClick();
        byte[] photo = "a picked photo".getBytes();
        // pick answers the picker started by the tap on tv_add with a file holding these bytes.
        pick(add, photo);
        String text = "闲置婴儿车转让 " + System.nanoTime();
        ((EditText) add.findViewById(R.id.ed_content)).setText(text);
        add.findViewById(R.id.title_header_right_text).performClick();
        waitFor(add::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The list loaded before the post was made, so page 1 is queried again to include it.
        list.queryFirstPage();
        waitFor(() -> find(list.getList(), text) >= 0);
        LinliArticlesResp.DataBean post = list.getList().get(find(list.getList(), text));
        assertEquals("二手闲置", post.getCategoryName());
        // Reading the stored image back byte for byte shows the upload sent the picked file
        // unchanged.
        try (InputStream in = new URL("http://images.example/" + post.getImage()).openStream()) {
            assertArrayEquals(photo, com.google.common.io.ByteStreams.toByteArray(in));
        }
    }

    @Test
    public void signedOutUsersCanNeitherPraiseNorPost() throws Exception {
        // With no login, both praise and publish only show a sign-in toast, and the add screen
        // stays open.
        ArticlesListActivity list = startList(ArticlesListActivity.class, null);
        waitFor(() -> !list.getList().isEmpty());
        ListView lv = list.findViewById(R.id.list_view);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_zhan).performClick();
        assertEquals("登录后才能点赞", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.title_header_right_text).performClick();
        ArticlesAddActivity add = next(list);
        add.findViewById(R.id.title_header_right_text).performClick();
        assertEquals("登录后才能发布", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
