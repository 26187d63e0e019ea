/*
 * Asks the server to verify the current user's identity for door-control devices and passes back a
 * VerifyIdentidyResp. fetchData takes the user id from the locally saved user info and posts it
 * through the inherited sendPostRequest. disposeResponse forwards the response only when its state
 * is 1 and reports any other outcome as an error code.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.VerifyIdentidyResp;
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
 * 验证身份（门禁设备）
 */
public class VerifyIdentidyRequest extends CustomAbstractHttpRequest<VerifyIdentidyResp> {

    /**
     * fetchData reads the saved user id through this Context.
     */
    Context context;
    public VerifyIdentidyRequest(Context context) {
        this(context, null);
    }

    public VerifyIdentidyRequest(Context context, HttpEventListener<VerifyIdentidyResp> listener) {
        super(context, VerifyIdentidyResp.class, listener);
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
        // A null error is reported as "NULL"; otherwise the error's own message is passed on, and
        // all error types share VOLLEY_ERROR_CODE.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, error == null?"NULL":error.getMessage());
    }

    @Override
    protected void disposeResponse(VerifyIdentidyResp resp) {
        if (resp!=null) {
            try{
                // Only state 1 forwards the response; other states report the server message, or a
                // format error when there is no message.
                if(resp.getState() == 1){
                    notifyDataChanged(resp);
                }else if(TextUtils.isEmpty(resp.getMessage())){
                    notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
                }else{
                    notifyErrorHappened(Constants.RESPONSE_IS_OTHER, resp.getMessage());
                }
            }catch (Exception e){
                // Any exception in the try block, including one thrown by the listener path, is
                // reported as a format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }
        } else {
            // A null response gets RESPONSE_IS_NULL.
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }


    public void fetchData(){
        TreeMap<String, String> params = new TreeMap<String, String>();
        // A NullPointerException escapes before any request is sent when no user info is saved or
        // its single object is null.
        params.put("userId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        sendPostRequest("http://server.example/a/sys/doorctrlDevice/verifyIdentidy.ws", params);
    }
}
