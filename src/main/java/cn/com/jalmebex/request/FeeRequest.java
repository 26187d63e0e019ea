/*
 * Serves two property-fee calls: fetchUserData lists the stored user's houses, and fetchData gets
 * the current bill for one house. Both replies parse into FeeResp and go to the same listener. A
 * caller that issues both calls on one instance therefore cannot tell the replies apart by type.
 * Failures go through disposeVolleyError, and replies through disposeResponse.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.FeeResp;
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
 * 物业费: 用户房屋与账单
 */
public class FeeRequest extends CustomAbstractHttpRequest<FeeResp> {
    /**
     * The base class keeps its context private; this copy is used to read the stored user id.
     */
    Context context;
    /**
     * Without a listener, house lists, bills and errors are all dropped.
     */
    public FeeRequest(Context context) {
        this(context,null);
    }

    public FeeRequest(Context context, HttpEventListener<FeeResp> listener) {
        super(context, FeeResp.class, listener);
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

        // Each Volley error is reported under VOLLEY_ERROR_CODE with its message, or with the
        // literal NULL for a null error.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(FeeResp response) {
        if (response != null) {
            try {
                // Only state 1 passes the reply on. Other states report the server's message as
                // RESPONSE_IS_OTHER, or RESPONSE_FORMAT_ERROR when that message is null or empty.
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
                // An exception from the checks or from the listener's success callback becomes a
                // format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }

        } else {
            // A null parsed reply is reported as RESPONSE_IS_NULL.
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }

    /**
     * 用户的房屋列表
     */
    public void fetchUserData() {
        TreeMap<String, String> params = new TreeMap<>();
        // Throws a NullPointerException before sending if the stored user info or its single
        // object is null.
        params.put("userId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        sendPostRequest("http://app.example/a/management/managementFee/getUserHouses.ws", params);
    }

    /**
     * 房屋的当前账单
     */
    public void fetchData(String houseId) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("houseId", houseId);
        // The user id is sent with the house id, so the form has two fields, houseId then userId
        // in key order.
        params.put("userId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        sendPostRequest("http://app.example/a/management/managementFee/getFee.ws", params);
    }
}
