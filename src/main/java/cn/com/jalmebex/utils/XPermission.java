/*
 * Hands permission requests to the permission library and maps its callbacks onto this package's
 * own listener type. Callers then depend only on this class. The activity's permission results
 * reach the library through onRequestPermissionsResult here.
 */
package cn.com.jalmebex.utils;

import android.content.Context;

/**
 * 运行时权限, handed on to XFrame's XPermission
 */
public class XPermission {

	/**
	 * Exactly one of the two methods is called per request, as the library reports grant or
	 * denial.
	 */
	public interface OnPermissionListener {
		void onPermissionGranted();

		void onPermissionDenied();
	}

	public static void requestPermissions(Context context, int requestCode, String[] permissions,
										  final OnPermissionListener listener) {
		// Each library callback is forwarded unchanged to the caller's listener.
		com.youth.xframe.utils.permission.XPermission.requestPermissions(context, requestCode, permissions,
				new com.youth.xframe.utils.permission.XPermission.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						listener.onPermissionGranted();
					}

					@Override
					public void onPermissionDenied() {
						listener.onPermissionDenied();
					}
				});
	}

	public static void showTipsDialog(Context context) {
		com.youth.xframe.utils.permission.XPermission.showTipsDialog(context);
	}

	/**
	 * Passes the results to the library, which reports them to the listener given for that request
	 * code.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		com.youth.xframe.utils.permission.XPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
