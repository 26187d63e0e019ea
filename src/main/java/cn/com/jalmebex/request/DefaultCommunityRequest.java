/*
 * Makes the given community the signed-in proprietor's default by posting its id with the
 * proprietor id from stored user info. The base class passes the parsed reply to disposeResponse
 * and any network or parse failure to disposeVolleyError, and the outcome is reported to the
 * optional listener.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.DefaultCommunityResp;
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

/**
 * 切换默认小区
 */
public class DefaultCommunityRequest extends CustomAbstractHttpRequest<DefaultCommunityResp> {
    /**
     * Needed because the base class's context is private; fetchDefaultData uses it to read stored
     * user info.
     */
    Context context;
    /**
     * With no listener, the outcome of the switch is dropped by the base notify methods.
     */
    public DefaultCommunityRequest(Context context) {
        this(context,null);
    }

    public DefaultCommunityRequest(Context context, HttpEventListener<DefaultCommunityResp> listener) {
        super(context, DefaultCommunityResp.class, listener);
        this.context = context;
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        if (volleyError instanceof NetworkError) {

        } else if (volleyError instanceof ServerError) {

        } else if (volleyError instanceof AuthFailureError) {

        } else if (volleyError instanceof ParseError) {

        } else if (volleyError instanceof NoConnectionError) {

        } else if (volleyError instanceof TimeoutError) {

        }

        // Every Volley error is reported under VOLLEY_ERROR_CODE with its message, or with the
        // literal NULL for a null error.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(DefaultCommunityResp response) {
        if (response != null) {
            try {
                // Success means state 1 only. Otherwise, a non-empty server message becomes
                // RESPONSE_IS_OTHER, and a null or empty one becomes RESPONSE_FORMAT_ERROR.
                if (response.getState() == 1) {
                    notifyDataChanged(response);
                } else {
                    if (TextUtils.isEmpty(response.getMessage())) {
                        notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
                    } else {
                        notifyErrorHappened(Constants.RESPONSE_IS_OTHER, response.getMessage());
                    }
                }
            } catch (Exception ex) {
                // An exception in the try, including one thrown by the listener's success
                // callback, is reported as a format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }

        } else {
            // A null parsed reply is reported under RESPONSE_IS_NULL.
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }

    public void fetchDefaultData(String communityId) {
        TreeMap<String, String> params = new TreeMap<>();
        // If the stored user info or its single object is null, a NullPointerException is thrown
        // here before anything is sent.
        params.put("proprietorsId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getProprietorId());
        params.put("communityId", communityId);
        sendPostRequest("http://app.example/a/management/sysCommunity/setDefaultCommunity.ws", params);
    }
}
