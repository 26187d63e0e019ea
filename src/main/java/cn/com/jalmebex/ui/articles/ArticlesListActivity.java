/*
 * Shows neighbourhood articles page by page, filtered by an optional "type" extra. The initial
 * auto refresh, pull-to-refresh and the retry button load page one, and reaching the list end
 * loads the next page. Both set the inherited currentPage before fetchData, which merges results
 * into the list shared with the adapter. Row taps open the details screen by article id, the
 * header button opens the publish screen, and the adapter calls fetchZanData to toggle praise.
 */
package cn.com.jalmebex.ui.articles;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.LinliArticlesRequest;
import cn.com.jalmebex.request.MobileSaveRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.request.resp.LinliArticlesResp;
import cn.com.jalmebex.ui.articles.add.ArticlesAddActivity;
import cn.com.jalmebex.ui.articles.details.ArticlesDetailsActivity;
import cn.com.jalmebex.utils.Constants;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.ptr.PtrDefaultHandler;
import cn.elviren.lib.app.ptr.PtrFrameLayout;
import cn.elviren.lib.app.ptr.PtrHandler;

import com.youth.xframe.widget.loadingview.XLoadingView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

public class ArticlesListActivity extends TitleBaseActivity {
    private ListView mListView;
    private ArticlesAdapter mAdapter;
    private List<LinliArticlesResp.DataBean> mList;
    private XLoadingView xLoadingView;

    /**
     * Stays empty without extras and is passed unchanged to the list request.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_refresh);
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString("type");
        }
        // initView must come first, because iniListener and fetchData use mListView and
        // xLoadingView set there.
        initView();
        iniListener();
    }


    @Override
    protected void initView() {
        setHeaderTitle("邻里互动");
        mListView = findViewById(R.id.list_view);
        // The wrapper swaps the list for loading, empty and error views; retry restarts at page
        // one.
        xLoadingView = XLoadingView.wrap(mListView);
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryFirstPage();
            }
        });

        setRightHeader("去发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(ArticlesAddActivity.class, null);
            }
        });
    }

    protected void iniListener() {
        // The pull-to-refresh frame and load-more container fields are inherited, not declared
        // here.
        mPtrFrameLayout = findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh header stays visible for at least 1000 ms, even when the response is faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                queryFirstPage();
            }
        });

        // load more container
        loadMoreListViewContainer = findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        mAdapter = new ArticlesAdapter(this);
        mListView.setAdapter(mAdapter);

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryNextPage();
            }
        });

        // for first time
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load runs through the refresh handler, so it starts with the refresh
                // header showing.
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's bean for the tapped row.
                LinliArticlesResp.DataBean data = (LinliArticlesResp.DataBean) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", data.getArticleId());
                launchActivity(ArticlesDetailsActivity.class, bundle);
            }
        });
    }

    public void queryFirstPage() {
        // Old rows stay on screen until the first-page response clears them.
        currentPage = 1;
        fetchData();
    }

    public void queryNextPage() {
        // The page is advanced before the request; the error handler rolls it back.
        currentPage++;
        fetchData();
    }

    public void fetchData() {
        showDLG();
        LinliArticlesRequest mRequest = new LinliArticlesRequest(
                this, new HttpEventListener<LinliArticlesResp>() {
            @Override
            public void onRequestFinish(LinliArticlesResp resp) {
                disMissDLG();
                xLoadingView.showContent();
                mPtrFrameLayout.refreshComplete();
                // A first-page response replaces the accumulated rows, and an empty one shows the
                // empty view.
                if (currentPage == 1) {
                    if (resp.getData().size() == 0) {
                        xLoadingView.showEmpty();
                    }
                    getList().clear();
                }
                getList().addAll(resp.getData());
                try {
                    // The arguments are whether the list is empty and whether more pages exist:
                    // with maxPage 3, page 2 gives true and page 3 gives false, which stops
                    // further loads. Exceptions here are dropped, so the adapter is still updated.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), resp.getMaxPage() > currentPage);
                } catch (Exception e) {
                }

                // The same list instance is passed each time; setList notifies the view.
                mAdapter.setList(getList());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                showHttpResponseError(errorCode, errorMessage);

                // A failed first page shows the error view with retry.
                if (currentPage == 1) {
                    xLoadingView.showError();
                } else {
                    // The failed page is asked for again by the next load-more.
                    currentPage--;
                    // More pages are still reported, so scrolling can try the page again.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), true);
                }
            }
        }
        );

        mRequest.fetchData(currentPage, Constants.PAGE_SIZE, type);
    }


    /**
     * Created lazily and then always the same instance, which the adapter also holds.
     */
    public List<LinliArticlesResp.DataBean> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        return mList;
    }

    /**
     * delFlag 1 marks the article praised and delFlag 0 removes the praise. On success the icon,
     * the tag and the bean's isPraise change, so a re-bound row shows the new state.
     */
    public void fetchZanData(final ImageView imageView, final LinliArticlesResp.DataBean data,final int delFlag) {
        MobileSaveRequest mRequest = new MobileSaveRequest(   this, new HttpEventListener<CommResp>() {
            @Override
            public void onRequestFinish(CommResp commResp) {
                // Stores "0" or "1", the values the adapter's isPraise check reads on rebind.
                data.setIsPraise(delFlag + "");
                if (delFlag ==0){
                    imageView.setTag(0);
                    imageView.setImageResource(R.drawable.ic_price_f);
                }else {
                    imageView.setTag(1);
                    imageView.setImageResource(R.drawable.ic_price);
                }
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                // On failure the icon, tag and bean keep their old state.
                showHttpResponseError(errorCode, errorMessage);
            }
        }
        );
        mRequest.fetchData(data.getArticleId(),delFlag);
    }
}
