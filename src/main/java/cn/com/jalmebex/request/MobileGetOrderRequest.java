/*
 * Posts an apply id with the stored user's id to fetch an order's reply list, and maps the result
 * onto listener callbacks. Callers run fetchData, which builds the parameters and calls the
 * inherited sendPostRequest. The base class later routes the parsed MobileGetOrderResp to
 * disposeResponse, or a transport error to disposeVolleyError. Each of these ends in
 * notifyDataChanged or notifyErrorHappened.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.MobileGetOrderResp;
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
 *某订单的批复列表
 */
public class MobileGetOrderRequest extends CustomAbstractHttpRequest<MobileGetOrderResp> {
    /**
     * Used by fetchData to reach the user record saved through LocalSaveUtils.
     */
    Context context;
    public MobileGetOrderRequest(Context context) {
        this(context, null);
    }

    public MobileGetOrderRequest(Context context, HttpEventListener<MobileGetOrderResp> listener) {
        super(context, MobileGetOrderResp.class, listener);
        this.context = context;
    }

    @Override
    protected void disposeVolleyError(VolleyError e) {
        if (e instanceof NetworkError) {
        } else if (e instanceof ServerError) {
        } else if (e instanceof AuthFailureError) {
        } else if (e instanceof ParseError) {
        } else if (e instanceof NoConnectionError) {
        } else if (e instanceof TimeoutError) {
        }
        // The subtype checks above lead to the same call, so every failure carries
        // VOLLEY_ERROR_CODE plus the error's message, or "NULL" when no error object arrives.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, e == null ? "NULL" : e.getMessage());
    }

    @Override
    protected void disposeResponse(MobileGetOrderResp response) {
        if (response != null) {
            try {
                // A state of 1 passes the whole response on. Any other state is an error whose
                // text is the server message when that message is non-empty, and a fixed
                // format-error text otherwise.
                if (response.getState() == 1) {
                    notifyDataChanged(response);
                } else if (!TextUtils.isEmpty(response.getMessage())) {
                    notifyErrorHappened(Constants.RESPONSE_IS_OTHER, response.getMessage());
                } else
                    notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            } catch (Exception e) {
                // This also catches exceptions thrown while notifyDataChanged runs.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }
        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }


    public void fetchData(String applyId) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("applyId", applyId);
        // Unlike applyId, the user id is not passed in; it is read from the locally saved user
        // info on every call, with no sign-in check here.
        params.put("userId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        sendPostRequest("http://api.example/a/cms/comment/mobileGetOrder.ws", params);
    }

}
