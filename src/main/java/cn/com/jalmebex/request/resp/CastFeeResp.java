/*
 * Wraps a list of trial-calculated fee amounts under data; each entry holds only an amount string.
 */
package cn.com.jalmebex.request.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 物业费试算
 */
public class CastFeeResp extends CommResp {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * amount is text; parse it before adding amounts.
         */
        private String amount;

        public String getAmount() {
            return amount;
        }
    }
}
