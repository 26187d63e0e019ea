package backend;

import static org.junit.Assert.assertEquals;

import cn.com.jalmebex.request.*;
import cn.com.jalmebex.request.resp.*;

import org.junit.Test;

import java.time.YearMonth;
import java.util.TreeMap;

public class FeeTest extends ServerTestBase {

    private ManagementFeeResp.DataBean lastPayment() throws Exception {
        return ok((Send<ManagementFeeResp>) l -> new ManagementFeeRequest(ctx, l).fetchData(1)).getData().get(0);
    }

    @Test
    public void billQuotePayAndRecord() throws Exception {
        login("13800000002", "123456");
        FeeResp.DataBean house = ok((Send<FeeResp>) l -> new FeeRequest(ctx, l).fetchUserData()).getData().get(0);
        assertEquals("阳光小区1栋1单元102", house.getHouseName());
        FeeResp bill = ok(l -> new FeeRequest(ctx, l).fetchData(house.getHouseId()));
        assertEquals("1", bill.getIsArrears());
        assertEquals("380.00", bill.getAmount()); // 76 m2 x 2.50 x 2 months
        assertEquals(YearMonth.now().minusMonths(1).toString(), bill.getStartDate());

        String end = YearMonth.now().plusMonths(1).toString();
        CastFeeResp quote = ok(l -> new CastFeeRequest(ctx, l).castFee(bill.getStartDate(), end, house.getHouseId()));
        assertEquals("570.00", quote.getData().get(0).getAmount());

        TreeMap<String, String> map = new TreeMap<>(); // as PayProActivity builds it
        map.put("amount", "1.00");
        map.put("prePayment", "190.0");
        map.put("userIp", "127.0.0.1");
        map.put("userId", "u2");
        map.put("arrears", bill.getAmount());
        map.put("startTime", bill.getStartDate());
        map.put("endTime", end);
        map.put("houseId", house.getHouseId());
        map.put("houseName", house.getHouseName());
        map.put("companyId", "co1");
        map.put("officeId", "of1");
        assertEquals("803:缴费金额有误，应为570.00", call((Send<AliPayResp>) l -> new AliPayRequest(ctx, l).fetchZFBFreeData(map)));
        map.put("amount", "570.00");
        String prepay = ok((Send<WeixPayResp>) l -> new WeixPayRequest(ctx, l).fetchWXFreeData(map)).getMsg().getPrepayid();
        ManagementFeeResp.DataBean record = lastPayment();
        assertEquals("wx" + record.getOrderNo(), prepay);
        assertEquals("0", record.getRemoteStatus());

        notifyPaid("http://server.example/a/weixin/notify.ws", "result_code=SUCCESS&out_trade_no=" + record.getOrderNo());
        assertEquals("1", lastPayment().getRemoteStatus());
        FeeResp paid = ok(l -> new FeeRequest(ctx, l).fetchData(house.getHouseId()));
        assertEquals("0", paid.getIsArrears());
        assertEquals(end, paid.getEndDate());
        assertEquals("190.00", paid.getAmount());
    }
}
