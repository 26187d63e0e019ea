/*
 * Returns the order number as a plain string in singleObject.
 */
package cn.com.jalmebex.request.resp;

/**
 * 下单: singleObject 为订单号
 */
public class WaresResp extends CommResp {
    private String singleObject;

    public String getSingleObject() {
        return singleObject;
    }
}
