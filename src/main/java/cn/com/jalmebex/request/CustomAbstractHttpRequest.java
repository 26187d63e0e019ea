/*
 * Sends form POST requests through one process-wide Volley queue and turns each JSON reply into
 * the subclass's response class with Gson. Subclasses fill a parameter map and call
 * sendPostRequest. A parsed reply goes to disposeResponse, and transport and parse failures both
 * go to disposeVolleyError. Subclasses then report through notifyDataChanged or
 * notifyErrorHappened, which forward to the optional listener.
 */
package cn.com.jalmebex.request;

import android.content.Context;

import cn.elviren.lib.app.http.HttpEventListener;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

/**
 * 网络请求基类: Volley 表单 POST, 响应体用 Gson 解析成 T 后交给 disposeResponse,
 * 网络错误(含解析失败 ParseError)交给 disposeVolleyError; 回调在主线程.
 */
public abstract class CustomAbstractHttpRequest<T> {

    /**
     * One queue is shared by every request object of every subclass in the process.
     */
    private static RequestQueue requestQueue;

    private final Context context;
    private final Class<T> clazz;
    private final HttpEventListener<T> listener;

    public CustomAbstractHttpRequest(Context context, Class<T> clazz, HttpEventListener<T> listener) {
        this.context = context;
        this.clazz = clazz;
        this.listener = listener;
    }

    /**
     * Creates the queue on first use from the application context, so the queue does not keep an
     * activity alive. The method is synchronized so two threads cannot each create a queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    protected void sendPostRequest(String url, final TreeMap<String, String> params) {
        // This listener receives transport errors and also the ParseError produced by
        // parseNetworkResponse.
        Request<T> request = new Request<T>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                disposeVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body, and the TreeMap's key order
                // becomes the field order.
                return params;
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Runs on a Volley worker thread. The body is decoded with the charset from
                    // the Content-Type header, falling back to UTF-8.
                    String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(new Gson().fromJson(body, clazz), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Any failure here, such as malformed JSON or an unknown charset name, becomes
                    // a ParseError instead of propagating.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                // Volley calls this on the main thread with the parsed object, which may be null.
                disposeResponse(response);
            }
        };
        // Replies are neither stored in nor served from Volley's cache, so each call reaches the
        // server.
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    protected void notifyDataChanged(T data) {
        // Requests built without a listener silently drop their results and errors here.
        if (listener != null) {
            listener.onRequestFinish(data);
        }
    }

    protected void notifyErrorHappened(int code, String message) {
        if (listener != null) {
            listener.onResponseError(code, message);
        }
    }

    protected abstract void disposeResponse(T response);

    protected abstract void disposeVolleyError(VolleyError error);
}
