/*
 * Sends a form POST through one shared Volley queue and turns the JSON reply into one of the
 * listener's two calls. upload first writes every file into params as Base64 text, so the caller's
 * map is changed and each image sits in memory as a string. A file read failure ends the call
 * before any request is made.
 */
package cn.com.jalmebex.loader.upload;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 上传数据: 表单 POST, 每张图片 (本地文件) 以 Base64 放在 file0, file1 … 字段里. 服务器答 {state, message,
 * singleObject}: state 为 1 时 singleObject (新记录的 id) 交给 uploadSuccess, 否则 message 交给 uploadFail. 回调在主线程.
 */
public class UploadDataRequest {
    /**
     * Created on the first upload from the application context, so it outlives the calling
     * activity without holding it.
     */
    private static RequestQueue sQueue;

    public static void upload(Context context, String url, final Map<String, String> params, List<String> files,
                              final UploadDataHttpListener listener) {
        try {
            for (int i = 0; i < files.size(); i++) {
                // NO_WRAP keeps each Base64 value on one line; the field number follows the list
                // order, so two paths give file0 and file1.
                params.put("file" + i, Base64.encodeToString(read(new File(files.get(i))), Base64.NO_WRAP));
            }
        } catch (IOException e) {
            listener.uploadFail("图片读取失败");
            return;
        }
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JsonObject resp = null;
                try {
                    // Unparseable text leaves resp null, and then the generic format message is
                    // reported.
                    resp = new Gson().fromJson(response, JsonObject.class);
                } catch (Exception e) {
                }
                // Only a state of exactly 1 counts as success; for example
                // {"state":0,"message":"x"} reports x through uploadFail.
                if (resp != null && resp.has("state") && resp.get("state").getAsInt() == 1) {
                    // A missing singleObject is passed as an empty string, not null.
                    listener.uploadSuccess(resp.has("singleObject") ? resp.get("singleObject").getAsString() : "");
                } else {
                    listener.uploadFail(resp != null && resp.has("message") ? resp.get("message").getAsString() : "返回数据格式错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, timeouts included, gives the same message; the error's own
                // details are dropped.
                listener.uploadFail("网络连接失败，请检查网络");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these when sending and form-encodes them as the request body.
                return params;
            }
        };
        // Images take longer than a plain form: no retry (it would post twice), a longer wait.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        request.setShouldCache(false);
        sQueue.add(request);
    }

    /**
     * Reads the whole file into one array sized from file.length(); a stream that ends early stops
     * the loop and leaves the rest of the array as zeros.
     */
    private static byte[] read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
