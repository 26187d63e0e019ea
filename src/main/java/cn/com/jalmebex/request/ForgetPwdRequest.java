/*
 * Posts a password-reset form and turns the server's answer into listener callbacks. fetchData
 * packs the mobile number, new password, verification code and a fixed app type into a map and
 * hands it to the inherited sendPostRequest. The parsed CommResp later reaches disposeResponse,
 * and a transport failure reaches disposeVolleyError instead. Both handlers end by calling
 * notifyDataChanged on success or notifyErrorHappened with a code from Constants.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.CommResp;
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

public class ForgetPwdRequest extends CustomAbstractHttpRequest<CommResp> {
    Context context;
    public ForgetPwdRequest(Context context) {
        // Delegates with a null listener, so nothing is attached to receive results at
        // construction time.
        this(context,null);
    }

    public ForgetPwdRequest(Context context, HttpEventListener<CommResp> listener) {
        super(context, CommResp.class, listener);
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

        // Every error subtype is reported under the same VOLLEY_ERROR_CODE; a null error produces
        // the text "NULL", and a non-null one passes getMessage(), which may itself be null.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(CommResp response) {
        // Only a state of exactly 1 counts as success. Any other state forwards the server's
        // message as RESPONSE_IS_OTHER, or reports a format error when the message is null or "".
        if (response != null) {
            try {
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
                // Any exception raised inside the try, including one from notifyDataChanged on the
                // success path, is reported as a format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }

        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }

    /**
     * The TreeMap keeps its keys sorted, so the form iterates as appType, code, mobile, password
     * whatever order they are put in; appType is always "1".
     */
    public void fetchData(String mobile,String password,String code) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", code);
        params.put("appType", "1");
        sendPostRequest("https://community.example/a/sys/user/forgetPwd.ws", params);
    }
}
