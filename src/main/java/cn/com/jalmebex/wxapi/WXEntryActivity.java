/*
 * Empty subclass that inherits all its callback handling from AbsWXCallbackActivity.
 */
package cn.com.jalmebex.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
	
}
