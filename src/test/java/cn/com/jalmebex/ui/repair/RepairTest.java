/*
 * Covers the repair-request screens for a logged-in user: the request list and its status icons,
 * the open and finished request details, posting a comment, the comment adapter's avatar when a
 * row view is reused, and the add-request form with its two-step type picker and validation
 * toasts. Every test except the adapter one starts from list(), which logs in, opens
 * RepairListActivity and waits for a known request. Rows are then found by their description, so
 * the tests never rely on row order. Text typed by the tests ends in System.nanoTime(), which
 * keeps each run's rows apart from rows left by earlier runs.
 */
package cn.com.jalmebex.ui.repair;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.MobileApplyResp;
import cn.com.jalmebex.request.resp.MobileGetBsbxResp;
import cn.com.jalmebex.ui.articles.NeighbourTestSupport;
import cn.com.jalmebex.ui.repair.add.AddRepairActivity;
import cn.com.jalmebex.ui.repair.details.RepairDetailsActivity;
import cn.com.jalmebex.ui.repair.details.RepairOverDetailsActivity;
import cn.com.jalmebex.ui.repair.details.RepairOverDetailsAdapter;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class RepairTest extends NeighbourTestSupport {

    /**
     * Linear scan that returns the first index whose description equals the given text, or -1.
     * Because the call is description.equals(...), a row with a null description does not throw.
     * For example, rows [A, B] searched for "B" give 1.
     */
    private static int find(List<MobileApplyResp.DataBean> rows, String description) {
        for (int i = 0; i < rows.size(); i++) if (description.equals(rows.get(i).getDescription())) return i;
        return -1;
    }

    /**
     * A view that is not a TextView throws ClassCastException, and an id missing from the layout
     * throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The list is filled after the server answers, so this waits for a known description before
     * returning; callers can then call find without waiting themselves.
     */
    private RepairListActivity list() throws Exception {
        login("13800000001", "123456");
        RepairListActivity list = startList(RepairListActivity.class, null);
        waitFor(() -> find(list.getList(), "阳台推拉窗滑轨变形。") >= 0);
        return list;
    }

    /** Waits for a list dialog other than the one shown before (the type picker asks the server first). */
    private static void waitForDialogAfter(Object before) throws InterruptedException {
        // Comparing identity with `before` lets the second wait skip over the first picker, which
        // is still the latest dialog until the sub-type picker appears. The instanceof check also
        // rejects null.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void listShowsTheRequestsWithTheirStatusAndAnOpenOneInDetail() throws Exception {
        RepairListActivity list = list();
        // open and done are adapter positions; the test relies on both requests being in the list.
        int open = find(list.getList(), "阳台推拉窗滑轨变形。"), done = find(list.getList(), "厨房水槽下方水管接口漏水。");
        ListView lv = list.findViewById(R.id.list_view);
        // Passing a null convertView makes the adapter build a fresh row for the finished request,
        // so its icon can be read without scrolling.
        ImageView state = lv.getAdapter().getView(done, null, lv).findViewById(R.id.tv_state);
        // getCreatedFromResId gives the drawable resource the icon was loaded from.
        assertEquals(R.drawable.icon_state_03, shadowOf(state.getDrawable()).getCreatedFromResId());

        tapRow(list, R.id.list_view, open);
        RepairDetailsActivity details = next(list);
        // The details arrive from the server after the screen is built, so the title is polled.
        waitFor(() -> text(details, R.id.tv_title).equals("阳台窗户关不严"));
        assertEquals("待处理", text(details, R.id.tv_state));
        assertEquals("阳光小区：1栋1单元101", text(details, R.id.tv_uuity));
        assertEquals(1, ((android.widget.LinearLayout) details.findViewById(R.id.ll_content)).getChildCount());
    }

    @Test
    public void aFinishedRequestShowsItsCommentsAndAnAddedComment() throws Exception {
        RepairListActivity list = list();
        tapRow(list, R.id.list_view, find(list.getList(), "厨房水槽下方水管接口漏水。"));
        RepairOverDetailsActivity over = next(list);
        ListView comments = over.findViewById(R.id.list_view);
        // Both the comment rows and the handler field start empty, so the wait covers both.
        waitFor(() -> comments.getAdapter().getCount() > 0 && text(over, R.id.tv_clr).equals("王师傅"));
        assertEquals("已更换水管接头。", text(over, R.id.tv_h_des));

        int before = comments.getAdapter().getCount();
        String comment = "师傅辛苦了 " + System.nanoTime();
        ((EditText) over.findViewById(R.id.ed_content)).setText(comment);
        over.findViewById(R.id.btn_save).performClick();
        // The new comment is expected to be appended, so it is read back at index `before`.
        waitFor(() -> comments.getAdapter().getCount() == before + 1);
        TextView last = comments.getAdapter().getView(before, null, comments).findViewById(R.id.tv_content);
        assertEquals(comment, last.getText().toString());
    }

    @Test
    public void aRecycledCommentRowWithoutAPhotoShowsTheDefaultAvatar() throws Exception {
        RepairOverDetailsAdapter adapter = new RepairOverDetailsAdapter(ctx);
        // Two rows: the first has a photo and the second has an empty photo.
        adapter.setList(Arrays.asList(new Gson().fromJson("[{content:'好',photo:'u1.png'},{content:'好',photo:''}]", MobileGetBsbxResp.DataBean[].class)));
        ListView list = new ListView(ctx);
        android.view.View row = adapter.getView(0, null, list);
        ImageView avatar = row.findViewById(R.id.iv_header);
        // The first photo loads asynchronously, so the wait guarantees the ImageView holds a photo
        // before the row is reused.
        waitFor(() -> avatar.getDrawable() != null); // the first commenter's photo
        // Passing the first row as convertView reuses its ImageView. The assertion then checks
        // that a row with an empty photo replaces the earlier photo with the default avatar.
        adapter.getView(1, row, list);
        assertEquals(R.drawable.ic_def_header, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNewRequestWithTypeDescriptionAndPhotoShowsInTheList() throws Exception {
        RepairListActivity list = list();
        list.findViewById(R.id.title_header_right_img).performClick();
        // peek leaves the intent queued so next(list) can still take it. The intent is kept so the
        // result can be returned at the end.
        Intent opened = shadowOf(list).peekNextStartedActivityForResult().intent;
        AddRepairActivity add = next(list);

        add.findViewById(R.id.tv_type).performClick();
        // With null as `before`, any AlertDialog counts.
        waitForDialogAfter(null);
        Object top = ShadowDialog.getLatestDialog();
        choose(0);                                   // 水电, whose sub-types are offered next
        waitForDialogAfter(top);
        choose(0);                                   // 水管
        assertEquals("水管", text(add, R.id.tv_type));
        add.findViewById(R.id.iv_photo).performClick();
        pick(add, "a photo of the leak".getBytes());
        String description = "卫生间地漏堵塞 " + System.nanoTime();
        ((EditText) add.findViewById(R.id.ed_content)).setText(description);
        add.findViewById(R.id.btn_save).performClick();
        // The save finishes the screen only after the request is accepted, so the test waits for
        // isFinishing.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Delivers RESULT_OK to the list for the intent it started, as if the add screen had
        // returned; the new row is expected to appear after this.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, null);
        waitFor(() -> find(list.getList(), description) >= 0);
        MobileApplyResp.DataBean row = list.getList().get(find(list.getList(), description));
        // A newly added request has handleStatus 0.
        assertEquals(0, row.getHandleStatus());
        assertEquals("水管", row.getEventCategoryName());
    }

    @Test
    public void aRequestNeedsATypeAndADescription() throws Exception {
        RepairListActivity list = list();
        list.findViewById(R.id.title_header_right_img).performClick();
        AddRepairActivity add = next(list);
        add.findViewById(R.id.btn_save).performClick();
        // Type is checked before the description.
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_type).performClick();
        waitForDialogAfter(null);
        choose(2);                                   // 公共设施, no sub-types
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());
        // The failed checks leave the form open.
        assertFalse(add.isFinishing());
    }
}
