/*
 * Requests WeChat pre-payment data for an order from the server and hands the parsed WeixPayResp
 * to a listener. Three entry points post to different endpoints through the inherited
 * sendPostRequest. Two of them build the order number and client IP themselves; the third sends a
 * map supplied by the caller. Unlike the state-based requests, success is decided by a string code
 * in disposeResponse.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.WeixPayResp;
import cn.com.jalmebex.utils.Constants;
import cn.com.jalmebex.utils.DeveicUtils;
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
 * 微信支付
 */
public class WeixPayRequest extends CustomAbstractHttpRequest<WeixPayResp> {

    Context context;

    public WeixPayRequest(Context context) {
        this(context, null);
    }

    public WeixPayRequest(Context context, HttpEventListener<WeixPayResp> listener) {
        super(context, WeixPayResp.class, listener);
        // fetchWXData and fetchWxPrePay read the device IP through this Context.
        this.context = context;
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
        // All Volley failures share one code; a null error becomes "NULL".
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, error == null ? "NULL" : error.getMessage());
    }

    @Override
    protected void disposeResponse(WeixPayResp resp) {
        if (resp != null) {
            try {
                // TextUtils.equals is null-safe: a null code compares unequal and falls to the
                // error branch instead of throwing.
                if (TextUtils.equals(resp.getCode(), "200")) {
                    notifyDataChanged(resp);
                } else {
                    // Any code other than "200", such as "500", is reported as a format error, and
                    // no server message is forwarded.
                    notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
                }
            } catch (Exception e) {
                // Any exception from reading the response or from notifyDataChanged ends up here
                // as a format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }
        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }


    public void fetchWXData(String orderNo) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("orderNo", orderNo);
        // The IP comes from DeveicUtils.getIPAddress, whatever value that returns for the current
        // network.
        params.put("userIp", DeveicUtils.getIPAddress(context));
        sendPostRequest("https://server.example/a/weixin/wxPrePay.ws", params);
    }

    /**
     * The caller's map is sent as is, so it must already hold every field this endpoint needs; no
     * userIp is added here.
     */
    public void fetchWXFreeData(TreeMap<String, String> params) {
        sendPostRequest("https://server.example/a/weixin/wxPrePay_fee.ws", params);
    }


    /**
     * Builds the same orderNo and userIp parameters as fetchWXData, but posts them to a different
     * endpoint.
     */
    public void fetchWxPrePay(String orderNo) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("orderNo", orderNo);
        params.put("userIp", DeveicUtils.getIPAddress(context));
        sendPostRequest("https://server.example/shop/mobilePaygate/wxPrePay.ws", params);
    }
}
