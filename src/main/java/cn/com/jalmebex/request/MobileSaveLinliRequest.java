/*
 * Saves entered content as the stored user, with or without a category, and delivers the reply to
 * the listener. fetchData sends the category, target and text to one endpoint. fetchApplyData
 * omits the category and posts to a separate endpoint. Both go through the inherited
 * sendPostRequest, so replies from either land in the same disposeResponse and disposeVolleyError
 * handlers.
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
 * 录入编辑
 */
public class MobileSaveLinliRequest extends CustomAbstractHttpRequest<CommResp> {
    /**
     * Lets both send methods read the locally saved user's id.
     */
    Context context;
    public MobileSaveLinliRequest(Context context) {
        this(context, null);
    }

    public MobileSaveLinliRequest(Context context, HttpEventListener<CommResp> listener) {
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
        // Every transport error becomes VOLLEY_ERROR_CODE with the exception message, or "NULL"
        // when the error itself is null.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, e == null ? "NULL" : e.getMessage());
    }

    @Override
    protected void disposeResponse(CommResp response) {
        if (response != null) {
            try {
                // State 1 forwards the response. Any other state is treated as an error; for
                // example, state 2 with message "denied" is reported as RESPONSE_IS_OTHER
                // "denied".
                if (response.getState() == 1) {
                    notifyDataChanged(response);
                } else if (!TextUtils.isEmpty(response.getMessage())) {
                    notifyErrorHappened(Constants.RESPONSE_IS_OTHER, response.getMessage());
                } else
                    notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            } catch (Exception e) {
                // A runtime failure inside the try, including in notifyDataChanged, is reported as
                // a format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }
        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }


    public void fetchData(String categoryId, String contentId, String content) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // commentUser.id is taken from local storage, not from the caller.
        params.put("commentUser.id", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        // The only difference from fetchApplyData is the category.id field and the endpoint.
        params.put("category.id", categoryId);
        params.put("contentId", contentId);
        params.put("content", content);
        sendPostRequest("http://api.example/a/cms/comment/mobileSaveLinli.ws", params);
    }
    /**申报审批录入*/
    public void fetchApplyData(String contentId, String content) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("commentUser.id", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        params.put("contentId", contentId);
        params.put("content", content);
        // The same three fields as fetchData, minus category.id, go to the apply endpoint.
        sendPostRequest("http://api.example/a/cms/comment/mobileSaveApply.ws", params);
    }

}
