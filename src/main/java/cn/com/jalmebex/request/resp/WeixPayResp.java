/*
 * Stands apart from CommResp: success is signalled by the string code, and the payment parameters
 * sit in msg.
 */
package cn.com.jalmebex.request.resp;

/**
 * 微信支付预下单: code 为 "200" 表示成功, msg 为调起支付的参数
 */
public class WeixPayResp {
    /**
     * code is compared as text, so only the string "200" matches.
     */
    private String code;
    private msg msg;

    public String getCode() {
        return code;
    }

    public msg getMsg() {
        return msg;
    }

    /**
     * All seven fields are strings, timestamp included, so any numeric use needs a parse.
     */
    public static class msg {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String packages;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackages() {
            return packages;
        }

        public String getSign() {
            return sign;
        }
    }
}
