/*
 * Shows one article fetched by its id. The title, author and date come at once from the launching
 * intent's extras, while the body HTML, hit count and share button arrive with the details
 * response. The share button is installed only inside the success callback, so respData is already
 * set whenever its click handler reads it. On failure the error is reported, and the screen keeps
 * its title, author and date but gets no share button.
 */
package cn.com.jalmebex.ui.news.details;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.ArticleDataRequest;
import cn.com.jalmebex.request.resp.ArticlesDetailsResp;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import wendu.dsbridge.DWebView;

public class NewsDetails02Activity extends TitleBaseActivity {
    private DWebView mWebView;
    private TextView mTvTitle, mTvUser, mTvDate;
    /**
     * Stays null until the details request succeeds, and is read by the share handler.
     */
    private ArticlesDetailsResp respData = null;
    private TextView tvHits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_news_web);
        initView();
        fetchData();
    }

    @Override
    protected void initView() {
        setHeaderTitle("社区新闻");

        mTvTitle = findViewById(R.id.tv_title);
        mTvUser = findViewById(R.id.tv_user);
        mTvDate = findViewById(R.id.tv_date);
        mWebView = findViewById(R.id.web_view);
        tvHits = findViewById(R.id.tv_hits);
        // The launcher must pass title, createBy and createDate extras, which fill these fields
        // before the network call returns.
        mTvTitle.setText(getIntent().getExtras().getString("title"));
        mTvUser.setText(getIntent().getExtras().getString("createBy"));
        mTvDate.setText(getIntent().getExtras().getString("createDate"));
    }

    protected void rightHeader() {
        setRightHeader(R.drawable.share_iocn_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                oks.setTitle(respData.getData().getTitle());
                oks.setTitleUrl(respData.getData().getUrl());
                oks.setText(respData.getData().getDescription());
                // The image path comes from the intent rather than the response, and is joined to
                // the same fixed host the list uses.
                oks.setImageUrl("http://news.example/" +
                        getIntent().getExtras().getString("image"));
                oks.setUrl(respData.getData().getUrl());
                oks.show(NewsDetails02Activity.this);
            }
        });
    }

    public void fetchData() {
        ArticleDataRequest mRequest = new ArticleDataRequest(this, new HttpEventListener<ArticlesDetailsResp>() {
            @Override
            public void onRequestFinish(ArticlesDetailsResp resp) {
                respData = resp;
                tvHits.setText("浏览量:" + resp.getData().getHits());
                // The content is a raw HTML string loaded as UTF-8 text/html with no base URL.
                mWebView.loadDataWithBaseURL(null, resp.getData().getContent(), "text/html", "UTF-8", null);
                setWebViewHight();
                rightHeader();
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                showHttpResponseError(errorCode, errorMessage);
            }
        });
        // The article id must be passed as the "id" extra.
        mRequest.fetchData(getIntent().getExtras().getString("id"));
    }

    public void setWebViewHight() {
        // Only picks the WebView layout algorithm: text auto-sizing from Android 4.4 (KitKat) on,
        // and normal layout on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }
}
