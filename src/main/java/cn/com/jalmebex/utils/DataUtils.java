/*
 * Starts a direct phone call by sending ACTION_CALL with a "tel:" URI built from the number.
 */
package cn.com.jalmebex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DataUtils {

	/**
	 * 拨打电话 (needs CALL_PHONE granted)
	 */
	public static void callPhone(Context context, String phone) {
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}
}
