// Stand-in for DCloud's AbsWXPayCallbackActivity (io.dcloud.feature.payment.weixin): base of the app's WeChat pay
// callback activity. Plain: no WeChat here, so no payment is ever reported through it.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

public class AbsWXPayCallbackActivity extends Activity {
}
