/*
 * Checks for the latest app version by posting an empty form to a path built on
 * Constants.BASE_URL. The reply is checked before it reaches the listener. The base class routes
 * the parsed reply to disposeResponse and failures to disposeVolleyError.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.VersionResp;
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
 * 最新版本 (检查新版本)
 */
public class VersionRequest extends CustomAbstractHttpRequest<VersionResp> {
    /**
     * The base class keeps its context private, so this subclass stores its own reference.
     */
    Context context;
    /**
     * This class has only this one constructor, so a listener must always be passed.
     */
    public VersionRequest(Context context, HttpEventListener<VersionResp> listener) {
        super(context, VersionResp.class, listener);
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
        // literal NULL.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(VersionResp response) {
        if (response != null) {
            try {
                // Only state 1 is success. Other states report the server's message as
                // RESPONSE_IS_OTHER, or RESPONSE_FORMAT_ERROR if the message is null or empty.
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
                // Exceptions from the checks or from the listener's success callback become a
                // format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }

        } else {
            // A null parsed reply gets RESPONSE_IS_NULL.
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }

    public void fetchData() {
        TreeMap<String, String> params = new TreeMap<>();
        // The URL is BASE_URL with the version path appended directly, so BASE_URL must end with a
        // separator.
        sendPostRequest(Constants.BASE_URL + "app/version.ws", params);
    }
}
