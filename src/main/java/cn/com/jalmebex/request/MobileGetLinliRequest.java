/*
 * Sends a POST request that queries an article's data and turns the typed reply into listener
 * callbacks. fetchData builds the form parameters and passes them to the inherited
 * sendPostRequest. The base class then hands either the parsed MobileGetLinliResp to
 * disposeResponse or a transport failure to disposeVolleyError. Both paths end in
 * notifyDataChanged or notifyErrorHappened. The stored Context lets fetchData read the locally
 * saved login state.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.MobileGetLinliResp;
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
 * 查询录入
 */
public class MobileGetLinliRequest extends CustomAbstractHttpRequest<MobileGetLinliResp> {
    /**
     * Kept so fetchData can ask LocalSaveUtils for the sign-in state and the stored user.
     */
    Context context;
    public MobileGetLinliRequest(Context context) {
        this(context, null);
    }

    public MobileGetLinliRequest(Context context, HttpEventListener<MobileGetLinliResp> listener) {
        super(context, MobileGetLinliResp.class, listener);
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
        // No branch above changes the outcome, so every Volley failure is reported with
        // VOLLEY_ERROR_CODE and the exception's message; a null error is reported with the text
        // "NULL".
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, e == null ? "NULL" : e.getMessage());
    }

    @Override
    protected void disposeResponse(MobileGetLinliResp response) {
        if (response != null) {
            try {
                // Only state 1 counts as success. For example, state 0 with message "busy" gives
                // RESPONSE_IS_OTHER with "busy", while state 0 with a null or empty message gives
                // RESPONSE_FORMAT_ERROR.
                if (response.getState() == 1) {
                    notifyDataChanged(response);
                } else if (!TextUtils.isEmpty(response.getMessage())) {
                    notifyErrorHappened(Constants.RESPONSE_IS_OTHER, response.getMessage());
                } else
                    notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            } catch (Exception e) {
                // Any exception thrown inside the try, including one raised while
                // notifyDataChanged runs, is reported as a format error rather than escaping.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }
        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }


    public void fetchData(String articleId) {
        // TreeMap keeps the parameters ordered by key name.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("articleId", articleId);
        // userId is sent only when the user is signed in; otherwise the request carries articleId
        // alone.
        if (LocalSaveUtils.isSiginIn(context)){
            params.put("userId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        }

        sendPostRequest("http://api.example/a/cms/article/mobileGetLinli.ws", params);
    }

}
