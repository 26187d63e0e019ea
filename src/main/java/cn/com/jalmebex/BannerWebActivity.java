/*
 * Shows a detail web page whose URL is built from the launching intent's "id" extra, titled from
 * its "title" extra, in a DWebView that page scripts can call through the registered JsApi object.
 * The WebViewClient has two shouldInterceptRequest overloads: the string-URL one for pre-Lollipop
 * devices and the WebResourceRequest one for Lollipop and later. Each answers any request for
 * detailsplugin.js from the app's bundled assets instead of the network. The WebChromeClient
 * mirrors page load progress on the progress bar and hides it once loading completes.
 */
package cn.com.jalmebex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.widget.QMUIProgressBar;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

@SuppressLint("SetJavaScriptEnabled")
public class BannerWebActivity extends TitleBaseActivity {
    private String title;

    private DWebView mWebView;
    private QMUIProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_web);
        // Must be read before initView, which passes it to the header.
        title = this.getIntent().getStringExtra("title");
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    protected void initView() {
        setHeaderTitle(title);
        bar = findViewById(R.id.myProgressBar);
        mWebView = findViewById(R.id.web_view);
        // JavaScript must be on for the page to reach JsApi through the bridge registered on the
        // next line.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setJavascriptInterface(new JsApi());
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                // On Lollipop and later the platform calls the request overload, whose default
                // implementation forwards to this string overload; the SDK check stops the asset
                // lookup from running a second time there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    WebResourceResponse response = loadLocalJs(url);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(
                        view, url);
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                // Only this overload serves the asset on Lollipop and later; a null result falls
                // through to the default network load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    WebResourceResponse response = loadLocalJs(request.getUrl().toString());
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value re-shows it if hidden, so a later
                // navigation shows progress again. For example, 40 makes the bar visible at 40,
                // and a following 100 hides it.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // getExtras() must be non-null and carry "id", or this dereference throws before anything
        // loads.
        mWebView.loadUrl("https://api.example/a/life/shopLifeService/getShopLifeDetail.ws?id="
                + this.getIntent().getExtras().getString("id"));
    }

    /**
     * Matches by substring, so a URL such as ".../static/detailsplugin.js?v=3" is served from the
     * asset regardless of host or query; any other URL yields null and the caller falls back to
     * the normal load.
     */
    private WebResourceResponse loadLocalJs(String url) {
        WebResourceResponse response = null;
        if (url.contains("detailsplugin.js")) {
            Log.d("TAG", url);
            response = loadJs("detailsplugin.js");
        }
        return response;
    }

    /**
     * Opens the file under the assets "js/" folder and wraps its stream as a UTF-8 JavaScript
     * response.
     */
    private WebResourceResponse loadJs(String name) {
        InputStream is = null;
        try {
            is = getApplicationContext().getAssets().open("js/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new WebResourceResponse("text/javascript", "utf-8", is);
    }

    @SuppressLint("JavascriptInterface")
    class JsApi {
        @JavascriptInterface
        void portal_product_parameter(JSONObject paramJsonObject)
                throws JSONException {
        }

        @JavascriptInterface
        void changeTimes(JSONObject paramJsonObject, final CompletionHandler handler) throws JSONException {

        }
    }
}
