/*
 * Fetches banner ads with one POST and reports the outcome to the listener given at construction.
 * fetchData builds the parameters and calls the inherited sendPostRequest; the overridden hooks
 * disposeResponse and disposeVolleyError take a parsed AdsBannerBean or a Volley failure. Only a
 * reply whose state is 1 goes to notifyDataChanged, and every other path ends in one
 * notifyErrorHappened call carrying a Constants code.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.AdsBannerBean;
import cn.com.jalmebex.utils.Constants;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.TreeMap;

public class AdsBannerRequest extends
		CustomAbstractHttpRequest<AdsBannerBean> {
	
	  /**
	   * Held for fetchData, which reads sign-in state and the stored user through LocalSaveUtils.
	   */
	  Context context;
	public AdsBannerRequest(Context context) {
		this(context, null);
	}

	public AdsBannerRequest(Context context,
			HttpEventListener<AdsBannerBean> listener) {
		super(context, AdsBannerBean.class, listener);
		 this.context=context;
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		// Every branch is empty, so all subtypes and null end in the same report below.
		if (error instanceof NetworkError) {

		} else if (error instanceof ServerError) {

		} else if (error instanceof AuthFailureError) {

		} else if (error instanceof ParseError) {

		} else if (error instanceof NoConnectionError) {

		} else if (error instanceof TimeoutError) {

		}
		notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, error == null ? "NULL" : error.getMessage());
	}

	@Override
	protected void disposeResponse(AdsBannerBean response) {
		if (response != null) {

			try {
				if (response.getState() == 1) {
					notifyDataChanged(response);
				} else {
					// A non-1 state without a message counts as a format error rather than a
					// server-supplied reason.
					if (TextUtils.isEmpty(response.getMessage())) {
						notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
					} else {
						notifyErrorHappened(Constants.RESPONSE_IS_OTHER, response.getMessage());
					}
				}

			} catch (Exception e) {
				notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
			}
		} else {
			notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
		}
	}

	public void fetchData() {
		 TreeMap<String, String> requestParams = new TreeMap<String, String>();
	
		 // Guests send an empty map; a signed-in user adds userId.
		 if (LocalSaveUtils.isSiginIn(context)) {
				requestParams
						.put("userId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
			}
		 
		
		 sendPostRequest("http://api.service.example/a/sys/sysAd/getAdsBanner.ws" ,requestParams);
	}
}
