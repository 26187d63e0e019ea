/*
 * Stands apart from CommResp and declares its own state, message, data and maxPage. Each record
 * holds a period, an order number, arrears, a creation date, an amount, a pay type and a remote
 * status.
 */
package cn.com.jalmebex.request.resp;

import java.util.List;

/**
 * 缴费记录(分页); state 为字符串
 */
public class ManagementFeeResp {
    /**
     * state is a String here, so a success test compares text, not an int; helpers written for
     * CommResp cannot take this class.
     */
    private String state;
    private String message;
    private List<DataBean> data;
    private int maxPage;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public static class DataBean {
        private String startTime;
        private String endTime;
        private String orderNo;
        /**
         * arrearsMoney and amount are strings; parse them before doing arithmetic.
         */
        private String arrearsMoney;
        private String craeteDate;
        private String amount;
        private String payType;
        private String remoteStatus;

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getArrearsMoney() {
            return arrearsMoney;
        }

        public String getCraeteDate() {
            return craeteDate;
        }

        public String getAmount() {
            return amount;
        }

        public String getPayType() {
            return payType;
        }

        public String getRemoteStatus() {
            return remoteStatus;
        }
    }
}
