/*
 * Displays an article page in a WebView by loading the URL passed in the intent extras. A progress
 * bar follows the page load, and the share button is built entirely from those same extras. The
 * screen makes no request of its own, so sharing works as soon as the screen opens.
 */
package cn.com.jalmebex.ui.news.details;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.qmuiteam.qmui.widget.QMUIProgressBar;

import wendu.dsbridge.DWebView;

public class NewsDetailsActivity extends TitleBaseActivity {
    private QMUIProgressBar bar;
    private DWebView mWebView;
    private LinearLayout mLlButtom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_details_web);
        initView();
    }

    @Override
    protected void initView() {
        setHeaderTitle("社区新闻");
        bar = findViewById(R.id.myProgressBar);
        mWebView = findViewById(R.id.web_view);
        mLlButtom = findViewById(R.id.ll_buttom);
        // The layout's bottom bar is not used on this screen.
        mLlButtom.setVisibility(View.GONE);
        // Passing true clears disk files as well, so each visit loads the page fresh.
        mWebView.clearCache(true);
        mWebView.setJavascriptInterface(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page has loaded and the bar is hidden. Any lower value shows the bar
                // again if it was hidden, so later navigation inside the page also shows progress.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    bar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The articleUrl extra is required; the list screen fills it from the item's url.
        mWebView.loadUrl(getIntent().getExtras().getString("articleUrl"));
        setRightHeader(R.drawable.share_iocn_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();
                // Every share field comes from extras: title, articleUrl for both links,
                // descriptions, and image joined to the fixed host.
                oks.setTitle(getIntent().getExtras().getString("title"));
                oks.setTitleUrl(getIntent().getExtras().getString("articleUrl"));
                oks.setText(getIntent().getExtras().getString("descriptions"));
                oks
                        .setImageUrl("http://news.example/" +
                                getIntent().getExtras().getString("image"));
                oks.setUrl(getIntent().getExtras().getString("articleUrl"));
                oks.show(NewsDetailsActivity.this);
            }
        });
    }
}
