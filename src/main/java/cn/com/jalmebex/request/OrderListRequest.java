/*
 * Fetches one page of orders for the stored user's proprietor id and passes the parsed
 * OrderListResp to the listener. fetchData builds the proprietor id, page number and fixed page
 * size into a sorted map and sends them via sendPostRequest. The base class then calls
 * disposeResponse with the reply, or disposeVolleyError on failure.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.OrderListResp;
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
 * 商圈中的订单
 */
public class OrderListRequest extends CustomAbstractHttpRequest<OrderListResp> {
    /**
     * Lets fetchData read the proprietor id from the locally saved user info.
     */
    Context context;
    public OrderListRequest(Context context) {
        this(context, null);
    }

    public OrderListRequest(Context context, HttpEventListener<OrderListResp> listener) {
        super(context, OrderListResp.class, listener);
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
        // All Volley failures share VOLLEY_ERROR_CODE, with the exception's message or "NULL".
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, e == null ? "NULL" : e.getMessage());
    }

    @Override
    protected void disposeResponse(OrderListResp response) {
        if (response != null) {
            try {
                // State 1 passes the order list on. Other states become RESPONSE_IS_OTHER when the
                // server sent a message, and RESPONSE_FORMAT_ERROR when it did not.
                if (response.getState() == 1) {
                    notifyDataChanged(response);
                } else if (!TextUtils.isEmpty(response.getMessage())) {
                    notifyErrorHappened(Constants.RESPONSE_IS_OTHER, response.getMessage());
                } else
                    notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            } catch (Exception e) {
                // This also absorbs exceptions thrown while notifyDataChanged runs.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }
        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }


    public void fetchData(int pageNo) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Orders are keyed by the stored user's proprietor id, not the user id that other requests
        // send.
        params.put("proprietorsId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getProprietorId());
        // Sent as text with a fixed page size of 20, e.g. pageNo 2 becomes "2".
        params.put("pageNo", pageNo+"");
        params.put("pageSize","20");
        sendPostRequest("http://api.example/a/life/shopOrder/getOrderList.ws", params);
    }

}
