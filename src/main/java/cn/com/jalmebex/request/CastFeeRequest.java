/*
 * Posts a start month, end month and house id to the fee-calculation endpoint and routes the reply
 * through the base request's notify methods. State 1 sends the whole response to
 * notifyDataChanged; any other state, a parse problem or a null response becomes an error code
 * that BaseActivity.showHttpResponseError maps to a toast.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.CastFeeResp;
import cn.com.jalmebex.utils.Constants;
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
 * 物业费试算
 */
public class CastFeeRequest extends CustomAbstractHttpRequest<CastFeeResp> {
    Context context;
    public CastFeeRequest(Context context) {
        this(context,null);
    }

    public CastFeeRequest(Context context, HttpEventListener<CastFeeResp> listener) {
        super(context, CastFeeResp.class, listener);
        this.context = context;
    }

    /**
     * Every Volley failure ends in one VOLLEY_ERROR_CODE report, whose message is the error's text
     * or "NULL" when no error object is passed.
     */
    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        if (volleyError instanceof NetworkError) {

        } else if (volleyError instanceof ServerError) {

        } else if (volleyError instanceof AuthFailureError) {

        } else if (volleyError instanceof ParseError) {

        } else if (volleyError instanceof NoConnectionError) {

        } else if (volleyError instanceof TimeoutError) {

        }

        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(CastFeeResp response) {
        // A null response is reported as RESPONSE_IS_NULL.
        if (response != null) {
            try {
                if (response.getState() == 1) {
                    notifyDataChanged(response);
                } else {
                    // A refusal without a message counts as a format error instead of showing an
                    // empty toast; with a message it becomes RESPONSE_IS_OTHER, whose text
                    // BaseActivity shows as it is.
                    if (TextUtils.isEmpty(response.getMessage())) {
                        notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
                    } else {
                        notifyErrorHappened(Constants.RESPONSE_IS_OTHER, response.getMessage());
                    }
                }
            } catch (Exception ex) {
                // Any exception thrown inside the try, including one from notifyDataChanged, is
                // reported as a format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }

        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }

    public void castFee(String startMonth, String endMonth, String houseId) {
        // TreeMap orders the parameters by key: endTime, houseId, startTime; the month strings are
        // passed on unchanged.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("startTime", startMonth);
        params.put("endTime", endMonth);
        params.put("houseId", houseId);
        sendPostRequest("http://app.example/a/management/managementFee/castFee.ws", params);
    }
}
