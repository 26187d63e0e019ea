/*
 * Holds app-wide constants: server and shop base URLs, third-party keys, a paging size, network
 * error codes and a photo-library code. It also holds a storage folder path that is chosen once,
 * when the class is first initialized.
 */
package cn.com.jalmebex.utils;

import android.os.Environment;

import java.io.File;

/**
 * App常量
 *
 */
public class Constants {

	/**
	 * BaseUrl
	 */
	public static final String BASE_URL = "http://app.example/";

	/**
	 * 微信APPID
	 */
	public static final String WEI_KEY = "YOUR_WECHAT_APP_ID";

	/**
	 * 第三方appkey
	 */
	public static final String S_KEY = "testid";


	public static final String SHOP_URL = "http://app.example/";

	public static final int PAGE_SIZE = 20;


	// 网络请求错误常量: 服务器错误
	public static final int VOLLEY_ERROR_CODE = 800;

	// 网络请求错误常量: 返回数据格式错误
	public static final int RESPONSE_FORMAT_ERROR = 801;

	// 网络请求错误常量: 返回数据为空
	public static final int RESPONSE_IS_NULL = 802;

	// 网络请求错误常量: 其他错误(具体错误信息请通过Msg显示)
	public static final int RESPONSE_IS_OTHER = 803;

	public static final int PHOTO_FROM_LIB = 0x1010;

	/**
	 * Not final. It is assigned only by the static block below, which runs before any use of this
	 * class.
	 */
	public static String FilePath;

	static {
		String sdStatus = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED selects the external-storage folder. Any other state, such as removed
		// or read-only, falls back to the fixed internal path.
		if (Environment.MEDIA_MOUNTED.equals(sdStatus)) { // 检测sd是否可用
			FilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "data" + File.separator + "zhsq";
		} else {
			FilePath = "/data/data/cn.com.jalmebex/files";

		}
		File fileFolder = new File(FilePath);
		// mkdirs also creates missing parent folders. FilePath is assigned whether or not this
		// succeeds, so callers cannot assume the folder exists.
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}

	}

}
