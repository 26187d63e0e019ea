// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). Billing: nothing can be paid here, so
// payV2 always answers unpaid, resultStatus "6001" (the user left without paying). Only test code may
// make it pay, e.g. a Robolectric shadow of payV2 under src/test.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the real one (call it off the main thread); returns resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
