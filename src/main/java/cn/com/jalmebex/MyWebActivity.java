/*
 * Shows one article: onCreate sets the header from the "title" extra, prepares a
 * JavaScript-enabled WebView, then fetchData requests the article named by the "articleId" extra
 * behind a loading dialog. On success the article text is rendered as HTML with its line breaks
 * turned into <br />; on failure the dialog closes and the shared error toast appears.
 */
package cn.com.jalmebex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import cn.com.jalmebex.request.ArticleDataSeeRequest;
import cn.com.jalmebex.request.resp.ArticleDataSeeResp;
import cn.elviren.lib.app.http.HttpEventListener;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebActivity extends TitleBaseActivity {
    private String title;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web);
        title = this.getIntent().getStringExtra("title");
        // initView must run first so mWebView exists when the reply arrives.
        initView();
        fetchData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    protected void initView() {
        setHeaderTitle(title);
        mWebView = findViewById(R.id.webview_adv);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }


    private void showData(String content) {
        // Each \r and each \n becomes its own <br />, so "a\r\nb" renders as "a<br /><br />b". The
        // null base URL gives the page no real origin.
        mWebView.loadDataWithBaseURL(null, content.replace("\r", "<br />").replace("\n", "<br />"), "text/html", "utf-8", null);
    }

    public void fetchData() {
        showDLG();
        new ArticleDataSeeRequest(this, new HttpEventListener<ArticleDataSeeResp>() {
            @Override
            public void onRequestFinish(final ArticleDataSeeResp resp) {
                // The dialog is dismissed on both the success and the error path, so it does not
                // stay up after the reply.
                disMissDLG();
                showData(resp.getData().getContent());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                showHttpResponseError(errorCode, errorMessage);
            }
        }).fetchData(this.getIntent().getExtras().getString("articleId"));
    }
}
