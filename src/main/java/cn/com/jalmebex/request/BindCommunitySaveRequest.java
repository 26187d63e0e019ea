/*
 * Binds a room to the stored proprietor and, through two further calls, cancels a binding or sets
 * the default community, all as POSTs through the inherited sendPostRequest. fetchData sends the
 * user id, proprietor id and four caller values over HTTPS; fetchCanleData and fetchDefaultData
 * send the same parameters to the same endpoints as BindCommunityRequest but deliver a
 * BindCommunityResp. Every method reads the stored user through LocalSaveUtils, so one must be
 * saved first. disposeResponse forwards state 1 to notifyDataChanged and reports other states,
 * null replies and reading exceptions through notifyErrorHappened.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.BindCommunityResp;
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

public class BindCommunitySaveRequest extends
		CustomAbstractHttpRequest<BindCommunityResp> {

	Context context;

	public BindCommunitySaveRequest(Context context) {
		this(context, null);
	}

	public BindCommunitySaveRequest(Context context,
			HttpEventListener<BindCommunityResp> listener) {
		super(context, BindCommunityResp.class, listener);
		this.context=context;
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		if (error instanceof NetworkError) {

		} else if (error instanceof ServerError) {

		} else if (error instanceof AuthFailureError) {

		} else if (error instanceof ParseError) {

		} else if (error instanceof NoConnectionError) {

		} else if (error instanceof TimeoutError) {

		}
		// The empty branches leave one path for all Volley errors, null included.
		notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, error == null ? "NULL" : error.getMessage());
	}

	@Override
	protected void disposeResponse(BindCommunityResp response) {
		if (response != null) {

			try {
				if (response.getState() == 1) {
					notifyDataChanged(response);
				} else {
					if (TextUtils.isEmpty(response.getMessage())) {
						// A failed reply without a message is classed as malformed; with one, its
						// text is passed on.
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

	public void fetchData(String roomId,String bindName,String personRelax,String code) {
		TreeMap<String, String> requestParams = new TreeMap<String, String>();
		// Both ids are read from the stored user, one fetchUserInfo call each; the caller supplies
		// only the other four values.
		requestParams.put("userId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
		requestParams.put("proprietorsId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getProprietorId());
		requestParams.put("roomId", roomId);
		requestParams.put("bindName", bindName);
		requestParams.put("personRelax", personRelax);
		requestParams.put("code", code);

		// Unlike the cancel and default calls below, binding is sent over HTTPS.
		sendPostRequest(
				"https://api.service.example/a/management/sysProprietors/bindCommunity.ws",
				requestParams);
	}
	
	
	public void fetchCanleData(String roomId) {
		TreeMap<String, String> requestParams = new TreeMap<String, String>();
		// Same request as BindCommunityRequest.fetchCanleData; only the response type differs.
		requestParams.put("proprietorsId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getProprietorId());
		requestParams.put("roomId", roomId);

		sendPostRequest(
				"http://api.service.example/a/management/sysProprietors/cancelBindCommunity.ws",
				requestParams);
	}
	
	public void fetchDefaultData(String communityId) {
		TreeMap<String, String> requestParams = new TreeMap<String, String>();
		// proprietorsId is read from storage; communityId is the caller's value.
		requestParams.put("proprietorsId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getProprietorId());
		requestParams.put("communityId", communityId);

		sendPostRequest(
				"http://api.service.example/a/management/sysCommunity/setDefaultCommunity.ws",
				requestParams);
	}
}
