package cn.com.jalmebex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 商城登录参数
 */
public class AuthUtil {

	/**
	 * k1=v1&k2=v2... in the map's order (key order for a TreeMap); values URL-encoded (UTF-8) when encode is true
	 */
	public static String buildQueryStr(Map<String, String> params, boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = e.getValue();
			if (encode && value != null) {
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException ignored) {
				}
			}
			sb.append(e.getKey()).append('=').append(value);
		}
		return sb.toString();
	}
}
