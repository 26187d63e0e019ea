/*
 * Gson target for the list of claimable coupons. Each entry keeps its id, name, remarks2, validity
 * times, price and receive state as strings.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 可领取的优惠券
 */
public class AllCoponTitleResp extends CommResp {
    /**
     * Null when the reply has no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Gson matches these fields to JSON keys by name, and an absent key leaves its field null.
     */
    public static class DataBean {
        private String id;
        private String name;
        private String remarks2;
        private String effectTime;
        private String failureTime;
        /**
         * The price arrives as text, so it must be parsed before any arithmetic.
         */
        private String couponPrice;
        /**
         * Kept as a string, so comparisons must be made as text.
         */
        private String receiveState;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRemarks2() {
            return remarks2;
        }

        public String getEffectTime() {
            return effectTime;
        }

        public String getFailureTime() {
            return failureTime;
        }

        public String getCouponPrice() {
            return couponPrice;
        }

        public String getReceiveState() {
            return receiveState;
        }
    }
}
