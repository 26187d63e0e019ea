/*
 * Shows a paged, pull-to-refresh list of community news articles and opens a detail screen when
 * one is tapped. Pull-down refresh and the error view's retry both go through queryFirstPage, and
 * scrolling to the end goes through queryNextPage. Each of these sets the shared page counter
 * before fetchData requests that page. The response callback either replaces the list (page 1) or
 * appends to it, then hands that same list to the adapter and tells the load-more footer whether
 * more pages exist. A refresh starts on its own shortly after the listeners are wired, so no
 * separate first load is made.
 */
package cn.com.jalmebex.ui.news;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.ArticlesRequest;
import cn.com.jalmebex.request.resp.ArticlesResp;
import cn.com.jalmebex.utils.Constants;
import cn.com.jalmebex.ui.news.details.NewsDetailsActivity;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.ptr.PtrDefaultHandler;
import cn.elviren.lib.app.ptr.PtrFrameLayout;
import cn.elviren.lib.app.ptr.PtrHandler;

import com.youth.xframe.widget.loadingview.XLoadingView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends TitleBaseActivity {
    private NewsAdapter mAdapter;
    private ListView mListView;
    private XLoadingView xLoadingView;

    /**
     * Holds the rows of every loaded page. getList creates it on first use, and the adapter
     * receives this same list object after each response.
     */
    private List<ArticlesResp.DataBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_refresh);
        initView();
        iniListener();
    }

    @Override
    protected void initView() {
        setHeaderTitle("社区新闻");
        mListView = findViewById(R.id.list_view);

        // Wrapping the list lets one area switch between content, empty and error states, and
        // retry reloads from page 1.
        xLoadingView = XLoadingView.wrap(mListView);
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryFirstPage();
            }
        });
    }

    protected void iniListener() {
        mPtrFrameLayout = findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header visible for at least 1000 ms even when the response comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list itself can be pulled down, that is, when
                // it is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                queryFirstPage();
            }
        });

        loadMoreListViewContainer = findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        mAdapter = new NewsAdapter(this);
        mListView.setAdapter(mAdapter);

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryNextPage();
            }
        });

        // Delayed by 50 ms so the frame is laid out first. The automatic refresh goes through
        // onRefreshBegin and so loads page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each field is passed under the key the details screen reads back, so a key
                // renamed here must also be renamed there.
                ArticlesResp.DataBean item = (ArticlesResp.DataBean) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", item.getTitle());
                bundle.putString("createBy", item.getCreateBy());
                bundle.putString("createDate", item.getCreateDate());
                bundle.putString("image", item.getImage());
                bundle.putString("articleUrl", item.getUrl());
                bundle.putString("descriptions", item.getDescriptions());
                launchActivity(NewsDetailsActivity.class, bundle);
            }
        });
    }

    public void queryFirstPage() {
        currentPage = 1;
        fetchData();
    }

    public void queryNextPage() {
        // Advanced before the request, and onResponseError steps it back if this page fails.
        currentPage++;
        fetchData();
    }

    public void fetchData() {
        showDLG();
        ArticlesRequest mRequest = new ArticlesRequest(this, new HttpEventListener<ArticlesResp>() {
            @Override
            public void onRequestFinish(ArticlesResp resp) {
                disMissDLG();
                // Content is shown first so that, on an empty first page, the showEmpty below is
                // the state that remains.
                xLoadingView.showContent();
                mPtrFrameLayout.refreshComplete();
                if (currentPage == 1) {
                    if (resp.getData().size() == 0) {
                        xLoadingView.showEmpty();
                    }
                    // Clearing only on page 1 makes a refresh replace the rows, while later pages
                    // append to them.
                    getList().clear();
                }

                getList().addAll(resp.getData());
                try {
                    // The second argument says whether more pages remain. With maxPage 3, loading
                    // page 2 gives true and page 3 gives false, which stops further load-more
                    // calls.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(),
                            resp.getMaxPage() > currentPage);
                } catch (Exception e) {
                }
                mAdapter.setList(getList());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                showHttpResponseError(errorCode, errorMessage);
                // A failed first page has nothing to keep, so the error view with retry replaces
                // the list. A failed later page keeps the rows already loaded.
                if (currentPage == 1) {
                    xLoadingView.showError();
                } else {
                    // The failed page is asked for again by the next load-more.
                    currentPage--;
                    // Reports that more pages remain, so the footer still offers another load-more
                    // attempt for the page that failed.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), true);
                }
            }
        });
        mRequest.fetchData(currentPage, Constants.PAGE_SIZE);
    }

    public List<ArticlesResp.DataBean> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }
}
