/*
 * Holds one page of the user's coupons in data with maxPage; each coupon has a name, number,
 * price, purchaser, two validity times and three remarks fields.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 我的优惠券(分页)
 */
public class FindUserCouponResp extends CommResp {
    private List<DataBean> data;
    private int maxPage;

    public List<DataBean> getData() {
        return data;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public static class DataBean {
        private String name;
        private String remarks2;
        private String remarks3;
        private String remarks4;
        private String couponNumber;
        /**
         * effectTime and failureTime are strings; any expiry check must parse them first.
         */
        private String effectTime;
        private String failureTime;
        /**
         * couponPrice is text, not a number, so price arithmetic needs a parse.
         */
        private String couponPrice;
        private String purchaser;

        public String getName() {
            return name;
        }

        public String getRemarks2() {
            return remarks2;
        }

        public String getRemarks3() {
            return remarks3;
        }

        public String getRemarks4() {
            return remarks4;
        }

        public String getCouponNumber() {
            return couponNumber;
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

        public String getPurchaser() {
            return purchaser;
        }
    }
}
