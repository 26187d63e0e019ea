/*
 * Holds PayResult, which lifts the two fields a payment SDK returns from its raw result map.
 */
package cn.com.jalmebex;

import java.util.Map;

/**
 * 支付辅助
 */
public class PayUtils {

    /**
     * 支付宝 PayTask.payV2 的结果: resultStatus 9000 成功, 6001 取消, 6002 网络异常, 5000 重复请求
     */
    public static class PayResult {
        private final String resultStatus;
        private final String result;

        /**
         * A key that is absent from rawResult leaves its field null.
         */
        public PayResult(Map<String, String> rawResult) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }
    }
}
