// Stand-in for DSBridge-Android 2.x's DWebView (wendu.dsbridge, wendux): a WebView with a two-way
// bridge between the page's JavaScript and a Java object.
//
// Page to Java: the page calls _dsbridge.call(method, argsJson). The object given to
// setJavascriptInterface must have a @JavascriptInterface method of that name taking (JSONObject) (its
// return value is call's result) or (JSONObject, CompletionHandler) when argsJson carries
// "_dscbstub": name; complete(v) then runs window[name](v) in the page.
// Java to page: callHandler(name, args) runs window._dsf[name](args...) with the arguments as JSON
// values; the page registers its handlers as functions in window._dsf.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private volatile Object mJsb;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /** The object whose @JavascriptInterface methods the page reaches through _dsbridge.call. */
    public void setJavascriptInterface(Object object) {
        mJsb = object;
    }

    public void callHandler(String method, Object[] args) {
        String list = new JSONArray(Arrays.asList(args == null ? new Object[0] : args)).toString();
        String name = JSONObject.quote(method);
        run("window._dsf&&window._dsf[" + name + "]&&window._dsf[" + name + "].apply(window," + list + ")");
    }

    private void run(final String script) {
        final String js = script.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    private static Method find(Class<?> type, String name, Class<?>... params) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, params);
                if (m.isAnnotationPresent(JavascriptInterface.class)) {
                    m.setAccessible(true);
                    return m;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String method, String argsJson) {
            Object jsb = mJsb;
            try {
                JSONObject args = argsJson == null || argsJson.isEmpty() ? new JSONObject() : new JSONObject(argsJson);
                if (jsb == null) {
                    Log.e(TAG, "no Java object for " + method);
                    return "";
                }
                if (args.has("_dscbstub")) {
                    final String callback = args.getString("_dscbstub");
                    args.remove("_dscbstub");
                    Method m = find(jsb.getClass(), method, JSONObject.class, CompletionHandler.class);
                    if (m == null) {
                        Log.e(TAG, "no async method " + method);
                        return "";
                    }
                    m.invoke(jsb, args, new CompletionHandler<Object>() {
                        @Override
                        public void complete(Object retValue) {
                            String value = JSONObject.quote(retValue == null ? "" : retValue.toString());
                            run("window[" + JSONObject.quote(callback) + "]&&window["
                                    + JSONObject.quote(callback) + "](" + value + ")");
                        }
                    });
                    return "";
                }
                Method m = find(jsb.getClass(), method, JSONObject.class);
                if (m == null) {
                    Log.e(TAG, "no method " + method);
                    return "";
                }
                Object ret = m.invoke(jsb, args);
                return ret == null ? "" : ret.toString();
            } catch (Exception e) {
                Log.e(TAG, "call " + method + " failed", e);
                return "";
            }
        }
    }
}
