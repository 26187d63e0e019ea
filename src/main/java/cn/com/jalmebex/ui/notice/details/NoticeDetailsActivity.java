/*
 * Shows one notice in a DWebView by loading a bundled HTML page and handing it the title, time and
 * HTML content from the launching intent's extras. The data reaches the page in two ways:
 * onPageFinished pushes it to the page's parameter handler, and JsApi.portal_parameter answers the
 * page when it asks. Both paths send the time extra under the source role. A QMUIProgressBar
 * follows the page load and hides at 100 percent.
 */
package cn.com.jalmebex.ui.notice.details;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;

import com.qmuiteam.qmui.widget.QMUIProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class NoticeDetailsActivity extends TitleBaseActivity {

    private String title;
    private String from;
    private String time;
    private String htmlContent;

    private LinearLayout mLlButtom;
    private DWebView mWebView;
    private QMUIProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_details_web);
        initView();
    }

    @Override
    protected void initView() {
        setHeaderTitle("公告详情");
        // 进度条
        bar = findViewById(R.id.myProgressBar);
        // 获取
        mWebView = findViewById(R.id.web_view);
        mLlButtom = findViewById(R.id.ll_buttom);
        // The shared layout's bottom bar is not used on this screen.
        mLlButtom.setVisibility(View.GONE);
        // 配置webview
        mWebView.setJavascriptInterface(new JsApi());
        // 自适应手机屏幕宽高
        mWebView.getSettings().setUseWideViewPort(true);
        // 设置web视图客户端
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The extras are read again on every page finish, so a reload sends the values
                // again.
                String title = getIntent().getExtras().getString("title");
                String source = getIntent().getExtras().getString("time");
                String content = getIntent().getExtras().getString("htmlContent");
                // The values are passed by position, in the order title, time, content.
                mWebView.callHandler("parameter", new Object[]{title, source, content});

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value makes a hidden bar visible again
                // before setting its progress, so a later load brings the bar back.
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
        // 加载网页
        mWebView.loadUrl("file:///android_asset/details.html");
    }


    /**
     * Exposed to page scripts through setJavascriptInterface; its method answers through the
     * CompletionHandler instead of a return value.
     */
    class JsApi {
        /**
         * JS 调用 Java，通过异步回调返回公告参数
         */
        @JavascriptInterface
        void portal_parameter(JSONObject paramJsonObject, CompletionHandler handler) throws JSONException {
            JSONObject jsonObject = new JSONObject();
            // Any exception while filling the object is swallowed, so the page still gets an
            // answer, possibly with fewer keys.
            try {
                jsonObject.put("title", getIntent().getExtras().getString("title"));
                jsonObject.put("source", getIntent().getExtras().getString("time"));
                jsonObject.put("content", getIntent().getExtras().getString("htmlContent"));
            } catch (Exception e) {
            }
            handler.complete(jsonObject.toString());
        }
    }
}
