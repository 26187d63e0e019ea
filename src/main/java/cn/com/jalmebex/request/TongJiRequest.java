/*
 * Reports a login event for the current user to the server. fetchData reads office, company, user
 * id, name and login name from the locally saved user info. It adds an Android login type and
 * posts the map through the inherited sendPostRequest. The CommResp reply, or a Volley failure, is
 * then turned into notifyDataChanged or notifyErrorHappened by the two dispose overrides.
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
 * 登录统计上报
 */
public class TongJiRequest extends CustomAbstractHttpRequest<CommResp> {

    /**
     * fetchData needs this Context to read the saved user info, so it must not be null when
     * fetchData runs.
     */
    Context context;
    public TongJiRequest(Context context) {
        this(context, null);
    }

    public TongJiRequest(Context context, HttpEventListener<CommResp> listener) {
        super(context, CommResp.class, listener);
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
        // Every Volley failure shares Constants.VOLLEY_ERROR_CODE; a null error is reported with
        // the text "NULL".
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, error == null?"NULL":error.getMessage());
    }

    @Override
    protected void disposeResponse(CommResp resp) {
        if (resp!=null) {
            try{
                // Only state 1 counts as success; any other state is reported with the server
                // message, or as a format error when that message is null or empty.
                if(resp.getState() == 1){
                    notifyDataChanged(resp);
                }else if(TextUtils.isEmpty(resp.getMessage())){
                    notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
                }else{
                    notifyErrorHappened(Constants.RESPONSE_IS_OTHER, resp.getMessage());
                }
            }catch (Exception e){
                // Any exception from the getters or from notifyDataChanged is reported here as a
                // format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }
        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }


    public void fetchData(){
        TreeMap<String, String> params = new TreeMap<String, String>();
        // fetchUserInfo is called again for each field; if it or its single object returns null, a
        // NullPointerException leaves fetchData before any request is sent.
        params.put("office.id", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getOfficeId());
        params.put("company.id", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getCompanyId());
        params.put("user.id", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        params.put("name", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getName());
        // The mobile parameter is filled from the login name, not from a separate phone field.
        params.put("mobile",LocalSaveUtils.fetchUserInfo(context).getSingleObject().getLoginName());
        params.put("loginType","Android");
        sendPostRequest("http://server.example/a/sys/sysAccording/recordSysAccording.ws", params);
    }
}
