package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.jalmebex.request.*;
import cn.com.jalmebex.request.resp.*;

import org.junit.Test;

import java.util.List;

public class LifeTest extends ServerTestBase {

    private String order(String serviceId) throws Exception {
        WaresResp r = ok(l -> new CreateOrderRequest(ctx, l).fetchData(serviceId, "2", "c1", "b1", "un1", "r101", "阳光小区1栋1单元101"));
        assertEquals("下单成功", r.getMessage());
        return r.getSingleObject();
    }

    private OrderListResp.DataBean listed(String code) throws Exception {
        for (OrderListResp.DataBean o : ok((Send<OrderListResp>) l -> new OrderListRequest(ctx, l).fetchData(1)).getData())
            if (o.getCode().equals(code)) return o;
        throw new AssertionError(code + " not listed");
    }

    @Test
    public void buyAServiceAndPayIt() throws Exception {
        login("13800000001", "123456");
        String type = ok((Send<FindByLifeTypesResp>) l -> new FindByLifeTypesRequest(ctx, l).fetchData()).getData().get(0).getId();
        ShopLifeResp.data svc = ok((Send<ShopLifeResp>) l -> new ShopLifeRequest(ctx, l).fetchData(1, type)).getData().get(1);
        assertEquals("擦玻璃", svc.getName());

        String wx = order(svc.getId());
        OrderListResp.DataBean o = listed(wx);
        assertEquals("0", o.getStatus());
        assertEquals("59.00", o.getShopOrderItemVos().get(0).getSalePrice());
        WeixPayResp pre = ok(l -> new WeixPayRequest(ctx, l).fetchWXData(wx));
        assertEquals("200", pre.getCode());
        notifyPaid("http://server.example/a/weixin/notify.ws", "result_code=SUCCESS&out_trade_no=" + wx);
        assertEquals("1", listed(wx).getStatus());

        String ali = order(svc.getId());
        assertTrue(ok((Send<AliPayResp>) l -> new AliPayRequest(ctx, l).fetchZFBData(ali)).getSingleObject().contains(ali));
        ok((Send<CommResp>) l -> new UpdatePayOverRequest(ctx, l).fetchData(ali));
        assertEquals("1", listed(ali).getStatus());
        assertEquals("803:订单已支付", call((Send<AliPayResp>) l -> new AliPayRequest(ctx, l).fetchZFBData(ali)));
    }

    @Test
    public void evaluateAnOrderAndReplyToIt() throws Exception {
        login("13800000001", "123456");
        assertNull(ok((Send<MobileGetOrderResp>) l -> new MobileGetOrderRequest(ctx, l).fetchData("s3")).getSingleObject());
        ok((Send<CommResp>) l -> new MobileSaveDinDanRequest(ctx, l).fetchData("O20240410001", "s3", "师傅很专业"));
        assertEquals("803:该订单已评价", call((Send<CommResp>) l -> new MobileSaveDinDanRequest(ctx, l).fetchData("O20240410001", "s3", "again")));
        assertEquals("师傅很专业", ok((Send<MobileGetOrderResp>) l -> new MobileGetOrderRequest(ctx, l).fetchData("s3")).getSingleObject().getContent());

        String id = ok((Send<MobileGetDinDanResp>) l -> new MobileGetDinDanRequest(ctx, l).fetchData(1, "s3")).getData().get(0).getCommentId();
        ok((Send<CommResp>) l -> new MobileSaveDinDanRequest(ctx, l).fetchData(id, "回复张三：谢谢好评"));
        List<MobileGetDinDanResp.DataBean> replies = ok((Send<MobileGetDinDanResp>) l -> new MobileGetDinDanRequest(ctx, l).fetchDetailsData(1, id)).getData();
        assertEquals("回复张三：谢谢好评", replies.get(0).getContent());
    }

    private String titleState(String name) throws Exception {
        for (AllCoponTitleResp.DataBean t : ok((Send<AllCoponTitleResp>) l -> new AllCoponTitleRequest(ctx, l).fetchData()).getData())
            if (t.getName().equals(name)) return t.getId() + ":" + t.getReceiveState();
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void claimACoupon() throws Exception {
        login("13800000001", "123456");
        assertEquals("ct2:1", titleState("保洁立减20"));
        assertEquals("803:优惠券已领完", call((Send<AllCoponTitleResp>) l -> new AllCoponTitleRequest(ctx, l).receiveCopon("ct2")));
        String id = titleState("洗衣满50减8").split(":")[0];
        ok((Send<AllCoponTitleResp>) l -> new AllCoponTitleRequest(ctx, l).receiveCopon(id));
        assertEquals("803:您已领取过该优惠券", call((Send<AllCoponTitleResp>) l -> new AllCoponTitleRequest(ctx, l).receiveCopon(id)));

        FindUserCouponResp unused = ok(l -> new FindUserCouponRequest(ctx, l).fetchData(1, "0"));
        assertTrue(unused.getData().stream().anyMatch(c -> c.getName().equals("洗衣满50减8") && c.getPurchaser().equals("帮到家洗衣")));
        assertEquals("春节红包", ok((Send<FindUserCouponResp>) l -> new FindUserCouponRequest(ctx, l).fetchData(1, "2")).getData().get(0).getName());
    }
}
