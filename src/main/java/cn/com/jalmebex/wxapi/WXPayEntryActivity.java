/*
 * Empty subclass that inherits all its payment callback handling from AbsWXPayCallbackActivity.
 */
package cn.com.jalmebex.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
	
}
