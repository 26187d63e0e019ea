/*
 * Wraps an order's evaluation as singleObject, which holds only its content text.
 */
package cn.com.jalmebex.request.resp;

/**
 * 订单评价: singleObject.content 为空表示未评价
 */
public class MobileGetOrderResp extends CommResp {
    private SingleObject singleObject;

    public SingleObject getSingleObject() {
        return singleObject;
    }

    public static class SingleObject {
        /**
         * Check for both null and empty when deciding whether an evaluation exists.
         */
        private String content;

        public String getContent() {
            return content;
        }
    }
}
