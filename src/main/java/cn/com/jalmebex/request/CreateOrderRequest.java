/*
 * Places a life-service order by posting the service id, count, community, building, unit and room
 * ids and the receive address. The signed-in user's id and proprietor id, read from local storage,
 * are added to the same form. The base class passes the parsed reply to disposeResponse and any
 * network or parse failure to disposeVolleyError. Both report to the optional listener.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.WaresResp;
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
 * 生活服务下单
 */
public class CreateOrderRequest extends CustomAbstractHttpRequest<WaresResp> {
    /**
     * Kept because the base class's context is private; fetchData needs it to read the stored user
     * info.
     */
    Context context;
    /**
     * With no listener, the base notify methods drop the outcome of the order call.
     */
    public CreateOrderRequest(Context context) {
        this(context,null);
    }

    public CreateOrderRequest(Context context, HttpEventListener<WaresResp> listener) {
        super(context, WaresResp.class, listener);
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

        // Every Volley error subtype ends here under VOLLEY_ERROR_CODE with the error message, or
        // with the literal NULL when no error is passed.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(WaresResp response) {
        if (response != null) {
            try {
                // Only state 1 is success. Any other state goes to RESPONSE_IS_OTHER with the
                // server's message, or to RESPONSE_FORMAT_ERROR when that message is null or
                // empty.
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
                // An exception anywhere in the try, including inside the listener's success
                // callback, is turned into a format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }

        } else {
            // A null parsed reply is reported under RESPONSE_IS_NULL.
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }

    public void fetchData(String id, String count, String communityId, String buildingId, String unitId, String roomId, String receiveAddress) {
        // The TreeMap sorts its keys, so the form fields go out alphabetically, starting with
        // buildingId and communityId. The arguments are passed through without checks.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("shopLifeServiceId", id);
        params.put("count", count);
        params.put("communityId", communityId);
        params.put("buildingId", buildingId);
        params.put("unitId", unitId);
        params.put("roomId", roomId);
        params.put("receiveAddress", receiveAddress);
        // The stored user info is read once per id. If fetchUserInfo or getSingleObject returns
        // null, a NullPointerException is thrown here and no request is sent.
        params.put("userId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        params.put("proprietorsId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getProprietorId());
        sendPostRequest("http://app.example/a/life/shopOrder/createOrder.ws", params);
    }
}
