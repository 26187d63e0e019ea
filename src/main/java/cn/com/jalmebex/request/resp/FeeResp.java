/*
 * Stands alone instead of extending CommResp and declares state and message itself. It adds an
 * arrears flag, a billed amount with its date range, and an error code and text; data lists houses
 * or bill lines.
 */
package cn.com.jalmebex.request.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 物业费: 用户房屋列表与当前账单
 */
public class FeeResp implements Serializable {
    /**
     * state is an int, as in CommResp, yet this class is not a CommResp, so code written for
     * CommResp cannot take it.
     */
    private int state;
    private String message;
    private List<DataBean> data;
    /**
     * isArrears, amount and the two dates are all strings; compare and parse them explicitly.
     */
    private String isArrears;
    private String amount;
    private String startDate;
    private String endDate;
    private String errorCode;
    private String errorMesage;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getIsArrears() {
        return isArrears;
    }

    public String getAmount() {
        return amount;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMesage() {
        return errorMesage;
    }

    /**
     * One DataBean type serves both lists, house entries with houseId and houseName and bill lines
     * with month and amount; any field a response omits stays null.
     */
    public static class DataBean implements Serializable {
        private String houseId;
        private String houseName;
        /** a bill line (getFee.ws): its month (yyyy-MM) and fee */
        private String month;
        private String amount;

        public String getHouseId() {
            return houseId;
        }

        public String getHouseName() {
            return houseName;
        }

        public String getMonth() {
            return month;
        }

        public String getAmount() {
            return amount;
        }
    }
}
