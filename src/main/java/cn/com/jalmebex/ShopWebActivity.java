/*
 * WebView screen: initView sets the header text from the intent, loads the url by GET or, when a
 * post extra is present, by POST with that string as the body, and a thin progress bar follows the
 * loading.
 */
package cn.com.jalmebex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.widget.QMUIProgressBar;

/**
 * 网页 (商城、物业缴费、广告): 标题 title, 地址 url, 可选的表单 post (以 POST 提交)
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShopWebActivity extends TitleBaseActivity {
    private WebView mWebView;
    private QMUIProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_web);
        initView();
    }

    @Override
    protected void initView() {
        setHeaderTitle(getIntent().getStringExtra("title"));
        bar = findViewById(R.id.myProgressBar);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100 and shown for any lower value, so the bar reappears whenever a new
                // page starts loading.
                bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                bar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // A sign-in form, when given, goes in the body of a POST, not in the address.
        if (getIntent().getStringExtra("post") != null) {
            // postUrl sends the bytes as a form-encoded body, so the post extra must already be in
            // "a=1&b=2" form; getBytes uses the platform charset, which is UTF-8 on Android.
            mWebView.postUrl(getIntent().getStringExtra("url"), getIntent().getStringExtra("post").getBytes());
        } else {
            mWebView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

}
