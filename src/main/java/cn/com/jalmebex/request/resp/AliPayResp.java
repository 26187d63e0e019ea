/*
 * Gson target whose singleObject holds one string, not a nested object.
 */
package cn.com.jalmebex.request.resp;

/**
 * 支付宝下单: singleObject 为签名后的订单串
 */
public class AliPayResp extends CommResp {
    private String singleObject;

    public String getSingleObject() {
        return singleObject;
    }
}
