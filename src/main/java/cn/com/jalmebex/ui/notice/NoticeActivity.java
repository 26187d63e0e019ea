/*
 * Shows a paged list of property notices with pull-to-refresh and load-more, and opens a detail
 * screen when a row is tapped. Pull-to-refresh and the retry button call queryFirstPage, which
 * resets the inherited currentPage to 1. Scrolling to the end calls queryNextPage. Both go through
 * fetchData, whose callback clears mList on page 1 and appends on later pages, then hands the
 * whole list to NoticeAdapter. initView must run before iniListener, because the listeners use
 * mListView. Tapping an unread notice also sends a read-flag update, and on success that row's
 * unread marker is hidden.
 */
package cn.com.jalmebex.ui.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.NotifyRequest;
import cn.com.jalmebex.request.UpdateReadFlagRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.request.resp.NotifyResp;
import cn.com.jalmebex.ui.notice.details.NoticeDetailsActivity;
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

/**
 * 公告列表
 */
public class NoticeActivity extends TitleBaseActivity {

    /**
     * Wraps mListView so the screen can switch between content, empty and error states; its retry
     * button reloads page 1.
     */
    private XLoadingView xLoadingView;
    private ListView mListView;
    /**
     * Holds the rows of every page loaded so far; it is created lazily by getList, so read it
     * through that method.
     */
    private List<NotifyResp.DataBean> mList;
    private NoticeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_refresh);
        initView();
        iniListener();
    }

    @Override
    protected void initView() {
        setHeaderTitle("物业公告");
        mListView = findViewById(R.id.list_view);
        xLoadingView = XLoadingView.wrap(mListView);
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryFirstPage();
            }
        });
    }

    protected void iniListener() {
        // 下拉刷新配置
        mPtrFrameLayout = findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh header showing for at least 1000 ms, even when the response comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks mListView rather than the given content view, so a pull starts a refresh
                // only when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                queryFirstPage();
            }
        });

        loadMoreListViewContainer = findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();

        mAdapter = new NoticeAdapter(this);
        mListView.setAdapter(mAdapter);
        //加载更多监听
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryNextPage();
            }
        });

        // The first load comes from this automatic refresh 50 ms after setup, which runs
        // onRefreshBegin and so queryFirstPage; onCreate starts no other load.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are cast to NotifyResp.DataBean, so NoticeAdapter must hold
                // only that type.
                NotifyResp.DataBean data = (NotifyResp.DataBean) parent.getItemAtPosition(position);

                // The detail screen reads back exactly these keys: title, htmlContent and time.
                Bundle bundle = new Bundle();
                bundle.putString("title", data.getTitle());
                bundle.putString("htmlContent", data.getContent());
                bundle.putString("time", data.getCreate_date());
                launchActivity(NoticeDetailsActivity.class, bundle);
                // 修改已读标识
                if (data.getRead_flag() == 0) {
                    // Only rows whose read flag is 0 send an update; the tapped row view is passed
                    // on so its marker can be hidden once the server confirms.
                    updatefetchData(data, view);
                }
            }
        });
    }

    /**
     * Resetting to 1 makes the response handler replace mList instead of appending to it.
     */
    public void queryFirstPage() {
        currentPage = 1;
        fetchData();
    }

    /**
     * Advances the page before fetching; onResponseError steps it back by one if this page fails.
     */
    public void queryNextPage() {
        currentPage++;
        fetchData();
    }

    /**
     * The callback reads currentPage when the answer arrives, not the value it had when the
     * request was sent.
     */
    public void fetchData() {
        showDLG();
        NotifyRequest mRequest = new NotifyRequest(this, new HttpEventListener<NotifyResp>() {
            @Override
            public void onRequestFinish(NotifyResp resp) {
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                xLoadingView.showContent();
                // On page 1 an empty result shows the empty view, and the old rows are cleared
                // either way before the new ones are added.
                if (currentPage == 1) {
                    if (resp.getData().size() == 0) {
                        xLoadingView.showEmpty();
                    }
                    getList().clear();
                }

                getList().addAll(resp.getData());

                try {
                    // The first argument reports an empty list and the second whether more pages
                    // remain: with maxPage 3, currentPage 2 keeps load-more on and currentPage 3
                    // turns it off. Any exception is swallowed, so the adapter still gets the
                    // list.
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
                // An error on a later page keeps the rows already shown, and the next load-more
                // asks for that page again.
                if (currentPage == 1) {
                    xLoadingView.showError();
                } else {
                    currentPage--;
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), true);
                }
            }
        });
        mRequest.fetchData(currentPage);
    }

    /**
     * Creates the list on first use, so it never returns null.
     */
    public List<NotifyResp.DataBean> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }

    public void updatefetchData(NotifyResp.DataBean data, View view) {
        UpdateReadFlagRequest mRequest = new UpdateReadFlagRequest(this, new HttpEventListener<CommResp>() {
            @Override
            public void onRequestFinish(CommResp resp) {
                // Hides the marker only after the server accepts the update. The bean's read flag
                // is not changed here, so tapping the row again sends another update. Errors are
                // ignored and leave the marker visible.
                view.findViewById(R.id.iv_read).setVisibility(View.GONE);
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
            }
        });
        mRequest.fetchData(data.getId());
    }
}
