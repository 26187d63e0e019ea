/*
 * Shows the paged list of past payments with pull-to-refresh and load-more. Pull-to-refresh, the
 * loading view's retry button and unhiding the fragment all restart at page 1, while load-more
 * moves to the next page. Each path ends in fetchData, which requests currentPage. A page-1
 * response clears the accumulated list before appending, later pages only append, and the whole
 * list goes to the adapter each time. initViews must run first, because the callbacks use
 * xLoadingView, mPtrFrameLayout and loadMoreListViewContainer.
 */
package cn.com.jalmebex.ui.property.fra;

import android.view.View;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseFragment;
import cn.com.jalmebex.request.ManagementFeeRequest;
import cn.com.jalmebex.request.resp.ManagementFeeResp;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.ptr.PtrDefaultHandler;
import cn.elviren.lib.app.ptr.PtrFrameLayout;
import cn.elviren.lib.app.ptr.PtrHandler;

import com.youth.xframe.widget.loadingview.XLoadingView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费记录
 */
public class PayRecordFragment extends TitleBaseFragment {
    /**
     * Accumulates the rows of every page loaded since the last page-1 request.
     */
    private List<ManagementFeeResp.DataBean> mList;
    private PayRecordAdapter mAdapter;
    private ListView mListView;
    private XLoadingView xLoadingView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_property_list_rech;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            queryFirstPage();
        }
    }

    @Override
    protected void initViews(View view) {
        getTitleHeaderBar().setVisibility(View.GONE);
        getvLine().setVisibility(View.GONE);
        mListView = view.findViewById(R.id.list_view);
        // The wrapper switches the list between content, empty and error states, and its retry
        // starts over from page 1.
        xLoadingView = XLoadingView.wrap(mListView);
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryFirstPage();
            }
        });
        iniListener(view);
    }


    protected void iniListener(View view) {
        mPtrFrameLayout = view.findViewById(R.id.load_more_list_view_ptr_frame);
        // Keeps the refresh indicator visible for at least 1000 ms, even when the response is
        // faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list itself can be pulled down, that is,
                // when it is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                queryFirstPage();
            }
        });

        loadMoreListViewContainer = view.findViewById(R.id.load_more_list_view_container);

        loadMoreListViewContainer.useDefaultHeader();

        mAdapter = new PayRecordAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryNextPage();
            }
        });

        // Posting the auto-refresh 50 ms later fires onRefreshBegin and loads page 1 without a
        // manual pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);
    }

    public void queryFirstPage() {
        // Resetting to 1 is what makes the response handler clear the old rows.
        currentPage = 1;
        fetchData();
    }

    /**
     * 加载更多刷新
     */
    public void queryNextPage() {
        // The page is raised before the request, and a failed request lowers it again.
        currentPage++;
        fetchData();
    }


    public void fetchData() {
        ManagementFeeRequest mRequest = new ManagementFeeRequest(getActivity(), new HttpEventListener<ManagementFeeResp>() {
            @Override
            public void onRequestFinish(ManagementFeeResp resp) {
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                // Content is shown first; an empty page 1 then switches to the empty view.
                xLoadingView.showContent();
                if (currentPage == 1) {
                    if (resp.getData().size() == 0) {
                        xLoadingView.showEmpty();
                    }
                    getList().clear();
                }
                // New rows are appended after any rows from earlier pages.
                getList().addAll(resp.getData());
                try {
                    // The second argument tells the container whether more pages remain. For
                    // example, a maxPage of 3 gives true on page 2 and false on page 3. Any
                    // exception thrown here is ignored, so the adapter update below still runs.
                    loadMoreListViewContainer.loadMoreFinish(
                            getList().isEmpty(), resp.getMaxPage() > currentPage);
                } catch (Exception e) {
                }
                // The same list instance is handed over each time, so the adapter always sees
                // every loaded row.
                mAdapter.setList(getList());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                showHttpResponseError(errorCode, errorMessage);
                // A page-1 failure shows the error view with its retry. A later failure keeps the
                // loaded rows and leaves load-more enabled.
                if (currentPage == 1) {
                    xLoadingView.showError();
                } else {
                    // The failed page is asked for again by the next load-more.
                    currentPage--;
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), true);
                }
            }
        });
        mRequest.fetchData(currentPage);
    }

    /**
     * Creates the list on first use, so the first response never works on a null list.
     */
    public List<ManagementFeeResp.DataBean> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }
}
