/*
 * Sends a like or unlike for an article on behalf of the stored user and reports the outcome.
 * fetchData puts the user id, article id and delFlag into a sorted parameter map and calls the
 * inherited sendPostRequest. The base class returns the parsed CommResp to disposeResponse, or a
 * Volley error to disposeVolleyError. Each of these reports through notifyDataChanged or
 * notifyErrorHappened.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.CommResp;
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
 * 点赞/取消点赞
 */
public class MobileSaveRequest extends CustomAbstractHttpRequest<CommResp> {
    /**
     * Read by fetchData to find the locally saved user.
     */
    Context context;

    public MobileSaveRequest(Context context) {
        this(context, null);
    }

    public MobileSaveRequest(Context context, HttpEventListener<CommResp> listener) {
        super(context, CommResp.class, listener);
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
        // The subtype tests do not change the result: each error is reported with
        // VOLLEY_ERROR_CODE and its message, or "NULL" for a null error.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, e == null ? "NULL" : e.getMessage());
    }

    @Override
    protected void disposeResponse(CommResp response) {
        if (response != null) {
            try {
                // Success requires state 1. Otherwise, a non-empty server message becomes
                // RESPONSE_IS_OTHER, and an empty one becomes RESPONSE_FORMAT_ERROR.
                if (response.getState() == 1) {
                    notifyDataChanged(response);
                } else if (!TextUtils.isEmpty(response.getMessage())) {
                    notifyErrorHappened(Constants.RESPONSE_IS_OTHER, response.getMessage());
                } else
                    notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            } catch (Exception e) {
                // Also covers exceptions thrown while the listener is being notified of success.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }
        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }


    public void fetchData(String articleId,int delFlag) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The liking user is always the locally stored one and is sent under user.id.
        params.put("user.id", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        params.put("article.id", articleId);
        // The int is sent as its decimal text, e.g. 1 becomes "1". This file does not interpret
        // the value; it is passed through to the server.
        params.put("delFlag", delFlag+"");

        sendPostRequest("http://api.example/a/cms/praise/mobileSave.ws", params);
    }

}
