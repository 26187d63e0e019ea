/*
 * Runs the order, payment, evaluation and coupon screens under Robolectric, signed in before each
 * test as an account that has its own orders, coupons and payments. Orders are created straight
 * through CreateOrderRequest, found again in OrderActivity's list by their code, and paid from the
 * screens the list starts. Each screen started for a result is built from the recorded intent, and
 * its result code is handed back with receiveResult so the parent's onActivityResult runs and
 * reloads. The Alipay shadow makes a payment succeed by reporting it to the server itself, while
 * without it the app sees an unpaid answer.
 */
package cn.com.jalmebex.ui.order;

import static cn.com.jalmebex.ui.service.ServiceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.jalmebex.MainActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.request.CreateOrderRequest;
import cn.com.jalmebex.request.FeeRequest;
import cn.com.jalmebex.request.resp.FeeResp;
import cn.com.jalmebex.request.resp.WaresResp;
import cn.com.jalmebex.ui.pay.PayActivity;
import cn.com.jalmebex.ui.pay.PayOverActivity;
import cn.com.jalmebex.ui.pay.PayProWebActivity;
import cn.com.jalmebex.ui.voucher.MyVoucherListActivity;
import cn.com.jalmebex.ui.voucher.VoucherListActivity;
import cn.com.jalmebex.utils.Constants;

import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersPaymentCouponsTest {
    /** Test-only Alipay that pays: it tells the backend (as Alipay's server does) and answers 9000. */
    @Implements(PayTask.class)
    public static class PayingAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) throws Exception {
            // The regex keeps only the value of out_trade_no from the order string; with no match,
            // replaceAll returns the string unchanged.
            String no = orderInfo.replaceAll(".*\"out_trade_no\":\"([^\"]+)\".*", "$1");
            // Calling the notify endpoint the way Alipay's server would marks the order paid on
            // the server before the app checks it; the 200 assertion stops the test if the server
            // rejects the call.
            HttpURLConnection c = (HttpURLConnection) new URL(
                    "http://api.service.example/a/alipay/notify.ws?trade_status=TRADE_SUCCESS&out_trade_no=" + no).openConnection();
            assertEquals(200, c.getResponseCode());
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }

    @Before
    public void setUp() {
        // Every test runs as this account, so the fixed order code and the coupons named below
        // belong to it.
        signIn("13800000002"); // 李四: orders, coupons and payments of his own
    }

    /** A new unpaid order of one 桶装水 (￥18.00); returns its code. */
    private static String newOrder() {
        // The request's callback delivers into order; getSingleObject of the WaresResp is the new
        // order's code.
        Answer<WaresResp> order = new Answer<>();
        new CreateOrderRequest(app(), order).fetchData("s4", "1", "c1", "b1", "un1", "r102", "阳光小区1栋1单元102");
        return order.get().getSingleObject();
    }

    private static AbsListView list(Activity a) {
        return a.findViewById(R.id.list_view);
    }

    private static String state(OrderActivity orders, String code) {
        // Reads tv_state of the order's row; index first waits until the order is in the list.
        return ((TextView) row(list(orders), index(orders, code)).findViewById(R.id.tv_state)).getText().toString();
    }

    private static int index(OrderActivity orders, String code) {
        // A one-element array lets the lambda given to waitFor store the position; the scan runs
        // from the end, ends at -1 on no match, and waitFor polls until a match is found.
        int[] i = {-1};
        waitFor(() -> {
            for (i[0] = adapter(list(orders)).getCount() - 1; i[0] >= 0; i[0]--) {
                if (((OrderAdapter) adapter(list(orders))).getItem(i[0]).getCode().equals(code)) return true;
            }
            return false;
        });
        return i[0];
    }

    /** Orders list, the order's pay button, and the payment screen it opens for a result. */
    private static IntentForResult pay(OrderActivity orders, String code) {
        // Only an order still showing 待支付 is paid here.
        assertEquals("待支付", state(orders, code));
        row(list(orders), index(orders, code)).findViewById(R.id.tv_pay).performClick();
        // The pay button's start is taken off the plain started list, so later
        // getNextStartedActivity calls on the orders screen see only newer starts; the entry
        // returned holds the intent the payment screen is built from.
        shadowOf(orders).getNextStartedActivity();
        return shadowOf(orders).getNextStartedActivityForResult();
    }

    /** The web shop's payment of a property fee: the room's next month to pay (other tests may have paid some). */
    private static PayProWebActivity feeByWebShop(String room, String amount) {
        Answer<FeeResp> answer = new Answer<>();
        new FeeRequest(app(), answer).fetchData(room);
        FeeResp bill = answer.get();
        // A room in arrears (isArrears "1") pays from startDate, its first unpaid month; otherwise
        // from the month after endDate, which must be yyyy-MM for YearMonth.parse. Start and end
        // are the same month, so exactly one month is paid.
        String month = "1".equals(bill.getIsArrears()) ? bill.getStartDate()
                : YearMonth.parse(bill.getEndDate()).plusMonths(1).toString();
        return Robolectric.buildActivity(PayProWebActivity.class, new Intent().putExtra("json",
                "{\"houseId\":\"" + room + "\",\"startTime\":\"" + month + "\",\"endTime\":\"" + month + "\",\"amount\":\"" + amount + "\"}")).setup().get();
    }

    @Test
    public void standInsAnswerUnpaidAndTheOrderStaysUnpaid() {
        String code = newOrder();
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Building PayActivity from the intent the orders screen sent gives it that order's data,
        // shown as ￥18.00.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, pay(orders, code).intent).setup().get();
        assertEquals("￥18.00", text(pay, R.id.tv_price));
        pay.findViewById(R.id.btn_pay).performClick();
        // With PayTask not shadowed, Alipay's answer is not paid and the app toasts 支付取消.
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1 picks the second payment method, which only logs under the WXAPI tag; no result
        // screen starts and PayActivity does not finish.
        clickRow(list(pay), 1);
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> !ShadowLog.getLogsForTag("WXAPI").isEmpty());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        // A new OrderActivity loads the list from the server again, so 待支付 shows the server never
        // recorded a payment.
        assertEquals("待支付", state(Robolectric.buildActivity(OrderActivity.class).setup().get(), code));
        PayProWebActivity web = feeByWebShop("r202", "245.00");
        // The web-shop screen hides llPayContent, yet its pay button still goes through Alipay and
        // is answered unpaid.
        assertEquals(View.GONE, web.findViewById(R.id.llPayContent).getVisibility());
        // Resetting drops the earlier 支付取消 toast, so the wait below can only pass on a new one.
        ShadowToast.reset();
        web.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(shadows = PayingAlipay.class)
    public void paidAlipayShowsTheAmountAndTheOrderIsPaid() {
        String code = newOrder();
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        IntentForResult toPay = pay(orders, code);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay.intent).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();
        // The payment answer comes back asynchronously, so the test waits until PayActivity has
        // started PayOverActivity for a result.
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        IntentForResult toOver = shadowOf(pay).getNextStartedActivityForResult();
        PayOverActivity over = Robolectric.buildActivity(PayOverActivity.class, toOver.intent).setup().get();
        assertEquals("￥18.00", text(over, R.id.tv_money));
        assertEquals("支付方式：支付宝支付", text(over, R.id.tv_pay_type));
        over.findViewById(R.id.btn_close).performClick();
        // Closing PayOverActivity sets its result; handing it to PayActivity makes it finish, and
        // handing PayActivity's code to the orders screen makes it reload, where the order now
        // shows 付款成功.
        shadowOf(pay).receiveResult(toOver.intent, shadowOf(over).getResultCode(), null);
        assertTrue(pay.isFinishing());
        shadowOf(orders).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), null);
        waitFor(() -> "付款成功".equals(state(orders, code)));
        PayProWebActivity web = feeByWebShop("r201", "300.00"); // a room no other test pays or bills
        web.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        PayOverActivity feeOver = Robolectric.buildActivity(PayOverActivity.class, shadowOf(web).getNextStartedActivityForResult().intent).setup().get();
        // The amount of 300.00 from the json extra comes back formatted as ￥300.00.
        assertEquals("￥300.00", text(feeOver, R.id.tv_money));
    }

    @Test
    public void evaluatingAnOrderRefusesEmptyTextThenReloadsTheList() {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        int i = index(orders, "O20240412001");
        // Kept by reference: the final wait passes once the reloaded list holds a different item
        // object for that order.
        Object before = adapter(list(orders)).getItem(i);
        row(list(orders), i).findViewById(R.id.tv_pingjia).performClick();
        IntentForResult toEvaluate = shadowOf(orders).getNextStartedActivityForResult();
        AddEvaluateActivity evaluate = Robolectric.buildActivity(AddEvaluateActivity.class, toEvaluate.intent).setup().get();
        assertEquals("擦玻璃", text(evaluate, R.id.tv_type));
        waitFor(() -> evaluate.findViewById(R.id.btn_save).isShown());
        // With the content empty, saving toasts 请输入评价内容 at once, before any request.
        evaluate.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) evaluate.findViewById(R.id.et_content)).setText("师傅准时，修得很好");
        evaluate.findViewById(R.id.btn_save).performClick();
        // The screen finishes only after the server accepts the text, and then toasts 评价成功.
        waitFor(evaluate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        shadowOf(orders).receiveResult(toEvaluate.intent, shadowOf(evaluate).getResultCode(), null);
        // index is called again because the reloaded list may place the order elsewhere.
        waitFor(() -> adapter(list(orders)).getItem(index(orders, "O20240412001")) != before);
    }

    @Test
    public void claimedCouponShowsInMyCouponsTabsWhichFilterAndShare() throws Exception {
        // no external storage here: Constants falls back to /data/data/cn.com.jalmebex/files, the app's files
        // directory on a device, which Robolectric keeps elsewhere
        Constants.FilePath = app().getFilesDir().getPath();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // iv_lqzx on the main screen opens the coupon centre.
        main.findViewById(R.id.iv_lqzx).performClick();
        VoucherListActivity centre = next(main, VoucherListActivity.class);
        // rowWith returns the position of the row whose text holds the coupon's name.
        int i = rowWith(list(centre), "满100减10");
        assertEquals("立即领取", ((TextView) row(list(centre), i).findViewById(R.id.tv_action)).getText().toString());
        row(list(centre), i).findViewById(R.id.tv_action).performClick();
        waitFor(() -> "领取成功,快去使用吧!".equals(ShadowToast.getTextOfLatestToast()));
        centre.findViewById(R.id.btn_action).performClick();
        MyVoucherListActivity mine = next(centre, MyVoucherListActivity.class);
        rowWith(list(mine), "满100减10");
        mine.findViewById(R.id.tv_ysy).performClick();
        rowWith(list(mine), "送水券5元");
        // The tv_ysy tab lists exactly one coupon for this account.
        assertEquals(1, adapter(list(mine)).getCount());
        mine.findViewById(R.id.tv_wsy).performClick();
        // While the test thread sleeps, the tv_wsy answer arrives and queues on the paused main
        // looper, so both tab answers are pending at once. The loop below runs queued tasks one at
        // a time, at most 600 tries 10 ms apart (about 6 s), until the list has rows; the checks
        // then show the tab picked last wins, with a single 春节红包 row.
        Thread.sleep(500); // its answer waits on the paused looper while the user picks the next tab
        mine.findViewById(R.id.tv_ygq).performClick();
        for (int n = 0; n < 600 && adapter(list(mine)).getCount() == 0; n++) { // the answers one at a time
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        assertNotNull(find(row(list(mine), 0), "春节红包"));
        assertEquals(1, adapter(list(mine)).getCount());
        mine.findViewById(R.id.tv_wsy).performClick();
        clickRow(list(mine), rowWith(list(mine), "保洁立减20"));
        // Tapping a coupon opens a dialog whose 分享 entry starts a chooser; its inner intent
        // carries an EXTRA_STREAM.
        clickInDialog("分享");
        Intent chooser = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
