/*
 * Wraps the single customer-service number in data.cusPhone; data stays null when never set.
 */
package cn.com.jalmebex.request.resp;

/**
 * 客服电话
 */
public class CusPhoneResp extends CommResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String cusPhone;

        public String getCusPhone() {
            return cusPhone;
        }
    }
}
