/*
 * Tests property fees, house binding and the butler's phone list through their screens, on top of
 * PropertyTestSupport's helpers for users, sign-in, launching, SMS codes, dialogs and waiting.
 * Setup mostly goes straight through request classes: bind looks up a community's rooms, asks for
 * a code sent to the room's phone and binds with it, so a test opens its screens with known
 * houses. PayingAlipay runs PayTask's own payV2 until its static pays flag is set, after which it
 * reports the payment to the server and answers success. Results of child screens are handed back
 * with receiveResult, using the intent recorded in started, so each parent's onActivityResult
 * runs.
 */
package cn.com.jalmebex.ui.property;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.*;
import cn.com.jalmebex.request.resp.*;
import cn.com.jalmebex.ui.butler.ButlerActivity;
import cn.com.jalmebex.ui.house.*;
import cn.com.jalmebex.ui.house.village.VillageActivity;
import cn.com.jalmebex.ui.pay.PayOverActivity;
import cn.com.jalmebex.ui.property.pay.PayProActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.time.YearMonth;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Property fees, the user's houses and the butler's phones, through their screens and the replacement server. */
public class PropertyTest extends PropertyTestSupport {

    /** Test only: Alipay that pays once {@link #pays} is set (notifies the server, answers 9000); else the stand-in's unpaid. */
    @Implements(PayTask.class)
    public static class PayingAlipay {
        /**
         * Volatile, so a value set on the test thread is seen by payV2 on whichever thread the app
         * calls it from.
         */
        static volatile boolean pays;
        /**
         * The shadowed PayTask, which reflector needs in order to reach its own payV2.
         */
        @RealObject PayTask real;

        @Implementation
        public Map<String, String> payV2(String orderInfo, boolean loading) throws Exception {
            // @Direct skips this shadow and runs PayTask's own payV2, whose answer the app treats
            // as unpaid and toasts 支付取消.
            if (!pays) return reflector(Unpaid.class, real).payV2(orderInfo, loading);
            // \w+ stops at the closing quote, leaving just the order number; find must run before
            // group can be read.
            Matcher no = Pattern.compile("out_trade_no\":\"(\\w+)").matcher(orderInfo);
            no.find();
            // Sends the success status and the order number to the server's notify endpoint before
            // the app checks the order.
            notifyPaid("http://api.service.example/a/alipay/notify.ws", "trade_status=TRADE_SUCCESS&out_trade_no=" + no.group(1));
            return Collections.singletonMap("resultStatus", "9000");
        }

        @ForType(PayTask.class)
        interface Unpaid {
            @Direct Map<String, String> payV2(String orderInfo, boolean loading);
        }
    }

    /** Binds room number `room` of the community for the signed-in user, with the code sent to the room's phone. */
    private void bind(String communityId, int room) throws Exception {
        // room is a zero-based place in the community's room list; bind("c1", 3) takes the fourth
        // room, 2栋1单元202.
        CommunityResp.DataBean r = ok((Send<CommunityResp>) l -> new CommunityRequest(ctx, l).fetchData(communityId)).getData().get(room);
        ok((Send<CommResp>) l -> new MobileCodeRequest(ctx, l).fetchBindMobileCodeData(r.getPhone()));
        // smsCode reads back the code just sent to the room's phone, and the binding is made as a
        // tenant, 租客.
        ok((Send<BindCommunityResp>) l -> new BindCommunitySaveRequest(ctx, l).fetchData(r.getId(), "王五", "租客", smsCode(r.getPhone())));
    }

    /** Binds 阳光小区 2栋1单元202 on the add-house screen, as the user does: room, relation, name, the code sent, bind. */
    private void bindRoom202(AddHouseActivity add) throws Exception {
        add.findViewById(R.id.ll_unity).performClick();
        // ll_unity opens a dialog of communities to pick from.
        tapInDialog("阳光小区");
        add.findViewById(R.id.ll_house).performClick();
        VillageActivity rooms = next(add, VillageActivity.class);
        ListView roomList = rooms.findViewById(R.id.list_view);
        waitFor(() -> roomList.getCount() == 4);
        // Item 3 is the fourth of the 4 rooms, the same 2栋1单元202 that bind("c1", 3) picks.
        shadowOf(roomList).performItemClick(3);
        // Handing the room screen's result to the add screen fills in the picked room.
        shadowOf(add).receiveResult(started, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        add.findViewById(R.id.ll_relation).performClick();
        tapInDialog("租客");
        ((EditText) add.findViewById(R.id.ed_user_name)).setText("王五");
        // The code goes to the room's phone, whose masked form bindHouse checks in tv_phone.
        add.findViewById(R.id.bt_code).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送"));
        ((EditText) add.findViewById(R.id.ed_code)).setText(smsCode("13900000004"));
        add.findViewById(R.id.btn_binding).performClick();
        waitFor(add::isFinishing);
    }

    private void pickEndMonth(PropertyMoneyActivity a, YearMonth m) throws InterruptedException {
        a.findViewById(R.id.ll_select_date).performClick();
        // Waits until the date dialog is up; its first NumberPicker is the year and the second the
        // month.
        waitFor(() -> text(dialog(), "确定") != null);
        List<NumberPicker> wheels = views(dialog(), NumberPicker.class, new ArrayList<>());
        wheels.get(0).setValue(m.getYear());
        wheels.get(1).setValue(m.getMonthValue());
        tapInDialog("确定");
    }

    @Test
    @Config(shadows = PayingAlipay.class)
    public void billQuotePayAndRecords() throws Exception {
        newUser("pw");
        // One month's fee is 98 x 2.50 = 245.00, so one unpaid month shows as -245.00.
        bind("c1", 3); // 2栋1单元202: 98 m2 x 2.50 a month, paid up to last month
        PropertyActivity home = launch(PropertyActivity.class);
        waitFor(() -> !shown(home, R.id.tv_ye).isEmpty());
        assertEquals("阳光小区2栋1单元202", shown(home, R.id.tv_host));
        assertEquals("-245.00", shown(home, R.id.tv_ye));

        home.findViewById(R.id.btn_submit).performClick();
        PropertyMoneyActivity quote = next(home, PropertyMoneyActivity.class);
        Intent toQuote = started;
        // The quote starts at the one unpaid month, ￥245.00.
        waitFor(() -> shown(quote, R.id.tv_money).equals("￥245.00"));
        // An end month before the owed one is refused with a toast, and the amount stays.
        pickEndMonth(quote, YearMonth.now().minusMonths(1));
        assertEquals("结束日期不能小于欠费月份", ShadowToast.getTextOfLatestToast());
        // Ending next month covers two months: 2 x 245.00 = 490.00.
        pickEndMonth(quote, YearMonth.now().plusMonths(1));
        waitFor(() -> shown(quote, R.id.tv_money).equals("￥490.00"));

        quote.findViewById(R.id.btn_recharge).performClick();
        PayProActivity pay = next(quote, PayProActivity.class);
        Intent toPay = started;
        assertEquals("￥490.00", shown(pay, R.id.tv_price));
        pay.findViewById(R.id.btn_pay).performClick(); // Alipay, unpaid: the screen stays
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // From here payV2 reports the payment to the server and answers 9000.
        PayingAlipay.pays = true;
        pay.findViewById(R.id.btn_pay).performClick();
        // PayProActivity starts PayOverActivity with a plain start, so it is looked for in the
        // plain started list.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent over = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayOverActivity.class.getName(), over.getComponent().getClassName());

        shadowOf(pay).receiveResult(over, RESULT_OK, null); // the result screen closes with OK, so do the ones below
        assertEquals(RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(quote).receiveResult(toPay, RESULT_OK, null);
        assertEquals(RESULT_OK, shadowOf(quote).getResultCode());
        shadowOf(home).receiveResult(toQuote, RESULT_OK, null);
        // 490.00 paid against 245.00 owed turns -245.00 into 245.00.
        waitFor(() -> shown(home, R.id.tv_ye).equals("245.00")); // paid up to next month: nothing owed
        text(home.findViewById(R.id.magic_indicator), "缴费记录").performClick();
        // Switching tabs attaches the record fragment; idling 1.5 s lets its posted refresh run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        ListView records = home.getSupportFragmentManager().findFragmentByTag("mPayRecordFragment").getView().findViewById(R.id.list_view);
        // The list carries a header or footer, so its adapter is a HeaderViewListAdapter; counting
        // the wrapped adapter leaves them out.
        Adapter rows = ((HeaderViewListAdapter) records.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 2); // the unpaid try and the payment
        Set<String> states = new HashSet<>();
        // getView with no convertView builds fresh rows, so the check does not depend on what is
        // laid out; the two records' order is not fixed, hence the set.
        for (int i = 0; i < 2; i++) states.add(((TextView) rows.getView(i, null, records).findViewById(R.id.tv_pay_state)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("已支付", "未支付")), states);
    }

    @Test
    public void aBillWithNoPaidUpMonthTakesAnyEndMonth() throws Exception {
        // Empty startDate and endDate with isArrears "0" leave no paid-up month, so any end month,
        // even the current one, is accepted.
        FeeResp bill = new com.google.gson.Gson().fromJson("{\"isArrears\":\"0\",\"startDate\":\"\",\"endDate\":\"\"}", FeeResp.class);
        Intent intent = new Intent(ctx, PropertyMoneyActivity.class).putExtra("data", bill).putExtra("houseId", "r101");
        PropertyMoneyActivity quote = org.robolectric.Robolectric.buildActivity(PropertyMoneyActivity.class, intent).setup().get();
        pickEndMonth(quote, YearMonth.now());
        assertEquals(YearMonth.now().toString(), shown(quote, R.id.tv_end_time));
        waitFor(() -> ShadowToast.getLatestToast() != null); // the quote for it is answered within this test
    }

    @Test
    public void bindHouse() throws Exception {
        newUser("pw");
        HouseListActivity list = launch(HouseListActivity.class);
        ListView houses = list.findViewById(R.id.list_view);
        // A new user has no houses, so the list shows its 暂无数据 text.
        waitFor(() -> text(list.getWindow().getDecorView(), "暂无数据").isShown());
        list.findViewById(R.id.btn_binding).performClick();
        AddHouseActivity add = next(list, AddHouseActivity.class);
        Intent toAdd = started;
        add.findViewById(R.id.btn_binding).performClick();
        // Binding with no community picked is refused by the first check, 请选择小区.
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());

        bindRoom202(add);
        assertEquals("2栋1单元202", shown(add, R.id.tv_house_name));
        assertEquals("139****0004", shown(add, R.id.tv_phone));
        assertFalse(LocalSaveUtils.fetchUserInfo(ctx).getSingleObject().getProprietorId().isEmpty()); // made a proprietor

        // The add screen's result makes the house list reload, now with one house.
        shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
        waitFor(() -> houses.getCount() == 1);
        assertEquals("2栋1单元202", ((FindByBindRootResp.DataBean) houses.getItemAtPosition(0)).getRoomName());
    }

    @Test
    public void unbindHouse() throws Exception {
        LoginResp me = newUser("pw");
        bind("c1", 3);
        bind("c2", 0);
        login(me.getSingleObject().getLoginName(), "pw"); // stores the houses; the first is the one in use
        HouseListActivity list = launch(HouseListActivity.class);
        ListView houses = list.findViewById(R.id.list_view);
        waitFor(() -> houses.getCount() == 2);
        // Position 0 is the house in use, so unbinding it is refused with a toast and the details
        // screen stays open.
        shadowOf(houses).performItemClick(0);
        next(list, HouseDetailsActivity.class).findViewById(R.id.btn_canbinding).performClick();
        tapInDialog("确定");
        assertEquals("当前正在使用的小区不允许解绑！", ShadowToast.getTextOfLatestToast());

        // Position 1 is the 绿地花园 house, which may be unbound; the details screen then finishes.
        shadowOf(houses).performItemClick(1);
        HouseDetailsActivity details = next(list, HouseDetailsActivity.class);
        assertEquals("绿地花园", shown(details, R.id.tv_unity));
        details.findViewById(R.id.btn_canbinding).performClick();
        tapInDialog("确定");
        waitFor(details::isFinishing);
        // The details result reloads the list, leaving only the 阳光小区 house.
        shadowOf(list).receiveResult(started, shadowOf(details).getResultCode(), null);
        waitFor(() -> houses.getCount() == 1);
        assertEquals("阳光小区", ((FindByBindRootResp.DataBean) houses.getItemAtPosition(0)).getCommunityName());
    }

    @Test
    public void aSecondHouseIsStoredAfterTheOneInUse() throws Exception {
        LoginResp me = newUser("pw");
        bind("c2", 0);
        login(me.getSingleObject().getLoginName(), "pw"); // stores 绿地花园's house
        AddHouseActivity add = launch(AddHouseActivity.class);
        bindRoom202(add);
        // The house bound on the screen is stored after the one from sign-in, so the house in use
        // stays first.
        List<LoginResp.singleObject.sysCommunityVoListBean> stored = LocalSaveUtils.fetchUserInfo(ctx).getSingleObject().getSysCommunityVoListBean();
        assertEquals(2, stored.size());
        assertEquals("c2", stored.get(0).getCommunityId());
        assertTrue(stored.get(1).getCombinationName().endsWith("2栋1单元202"));
    }

    @Test
    public void butlerDialsAStewardOnceAllowed() throws Exception {
        login("13800000001", "123456");
        ButlerActivity butler = launch(ButlerActivity.class);
        // The screen asks for CALL_PHONE as soon as it starts.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(butler).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(butler).clearNextStartedActivities(); // the system's permission screen
        ListView tels = butler.findViewById(R.id.list_view);
        waitFor(() -> tels.getCount() == 2);
        // The row is built straight from the adapter; its call button checks the permission on
        // each click, so the same view serves before and after the grant.
        View call = tels.getAdapter().getView(0, null, tels).findViewById(R.id.ib_call);
        call.performClick(); // not allowed: the tips dialog, no call
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(butler).getNextStartedActivity());
        // Granting on the application's shadow lets the second click start ACTION_CALL with a tel:
        // URI of the first steward's number.
        shadowOf(butler.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        Intent dial = shadowOf(butler).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0571-88880001", dial.getDataString());
    }
}
