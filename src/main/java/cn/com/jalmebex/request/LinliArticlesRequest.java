/*
 * Requests a page of articles for a type id, narrowed by the current user and that user's first
 * community when those are stored. fetchData builds the form from its arguments plus whatever
 * LocalSaveUtils returns for the saved context, then posts it. The reply flows back through
 * disposeResponse, or through disposeVolleyError on transport failure, into notifyDataChanged or
 * notifyErrorHappened. Unlike IndByBindDataRequest, it tolerates a missing stored user by leaving
 * the user-dependent fields out.
 */
package cn.com.jalmebex.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.jalmebex.request.resp.LinliArticlesResp;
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

public class LinliArticlesRequest extends CustomAbstractHttpRequest<LinliArticlesResp> {
    /**
     * Used by fetchData to read the stored user info.
     */
    Context context;

    public LinliArticlesRequest(Context context) {
        this(context, null);
    }

    public LinliArticlesRequest(Context context, HttpEventListener<LinliArticlesResp> listener) {
        super(context, LinliArticlesResp.class, listener);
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

        // All transport errors collapse into one code, with "NULL" standing in as the message when
        // no error object was given.
        notifyErrorHappened(Constants.VOLLEY_ERROR_CODE, volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(LinliArticlesResp response) {
        // Success means state 1; otherwise a non-empty message is passed on as RESPONSE_IS_OTHER
        // and an empty or null one becomes RESPONSE_FORMAT_ERROR.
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
                // Catches anything thrown while checking state or notifying, and reports it as a
                // format error.
                notifyErrorHappened(Constants.RESPONSE_FORMAT_ERROR, "Response format error");
            }

        } else {
            notifyErrorHappened(Constants.RESPONSE_IS_NULL, "Response is null!");
        }
    }

    /**
     * Numbers are stringified with + "", e.g. pageNo 2 and pageSize 10 are sent as "2" and "10";
     * typeId is put as given.
     */
    public void fetchData(int pageNo, int pageSize,String typeId) {
        TreeMap<String, String> params = new TreeMap<>();
        // userId is added only when user info is stored; otherwise the key is absent rather than
        // sent empty.
        if (LocalSaveUtils.fetchUserInfo(context) != null) {
            params.put("userId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getId());
        }
        params.put("typeId",typeId);
        params.put("pageNo", pageNo + "");
        // communityId comes from the first entry of the community list and is added only if user
        // info exists and the list is non-null and non-empty. Each && operand guards the call in
        // the next one, so their order matters.
        if (LocalSaveUtils.fetchUserInfo(context) != null && LocalSaveUtils.fetchUserInfo(context).getSingleObject().getSysCommunityVoListBean() != null && LocalSaveUtils.fetchUserInfo(context).getSingleObject().getSysCommunityVoListBean().size() > 0) {
            params.put("communityId", LocalSaveUtils.fetchUserInfo(context).getSingleObject().getSysCommunityVoListBean().get(0).getCommunityId());
        }
        params.put("pageSize", pageSize + "");
        sendPostRequest("http://community.example/a/cms/article/getLinliArticles.ws", params);
    }
}
