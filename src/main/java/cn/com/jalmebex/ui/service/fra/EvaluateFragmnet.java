/*
 * Shows a paged, pull-to-refresh list of records from MobileGetDinDanRequest for the id in the
 * hosting activity's intent, with the fragment's own title bar and divider hidden. Pulling down,
 * the retry button and an automatic refresh just after setup call queryFirstPage, and the
 * load-more footer calls queryNextPage. Both set the inherited page counter and call fetchData,
 * whose callback replaces or extends the list from getList and gives it to the adapter. Tapping a
 * row sends the whole record, serialized, to EvaluateDetailsActivity.
 */
package cn.com.jalmebex.ui.service.fra;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseFragment;
import cn.com.jalmebex.request.MobileGetDinDanRequest;
import cn.com.jalmebex.request.resp.MobileGetDinDanResp;
import cn.com.jalmebex.ui.service.fra.details.EvaluateDetailsActivity;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.ptr.PtrDefaultHandler;
import cn.elviren.lib.app.ptr.PtrFrameLayout;
import cn.elviren.lib.app.ptr.PtrHandler;

import com.youth.xframe.widget.loadingview.XLoadingView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

public class EvaluateFragmnet extends TitleBaseFragment {

    private ListView mListView;
    private EvaluateAdapter mAdapter;
    private XLoadingView xLoadingView;

    /**
     * Rows from every page loaded so far; created on first use, cleared when page 1 arrives, and
     * handed to the adapter after each successful load.
     */
    private List<MobileGetDinDanResp.DataBean> mList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_evaluate;
    }

    @Override
    protected void initViews(View view) {
        getTitleHeaderBar().setVisibility(View.GONE);
        getvLine().setVisibility(View.GONE);
        mListView = view.findViewById(R.id.list_view);
        xLoadingView = XLoadingView.wrap(mListView);
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                queryFirstPage();
            }
        });
        // iniListener runs after xLoadingView is created because the first load it schedules uses
        // xLoadingView in its callbacks.
        iniListener(view);
    }

    protected void iniListener(View view) {

        mPtrFrameLayout = view.findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh header stays visible for at least 1000 ms, even when the response comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the list is scrolled to its top; otherwise the drag
                // scrolls the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                queryFirstPage();
            }
        });

        // load more container
        loadMoreListViewContainer = view.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();

        mAdapter = new EvaluateAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryNextPage();
            }
        });

        // The first load goes through autoRefresh 50 ms after setup, reaching onRefreshBegin and
        // then queryFirstPage like a manual pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MobileGetDinDanResp.DataBean item = (MobileGetDinDanResp.DataBean)parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // The record object itself goes into the bundle, so the detail screen gets every
                // field rather than a chosen few; putSerializable requires DataBean to be
                // Serializable.
                bundle.putSerializable("data",item);
                launchActivity(EvaluateDetailsActivity.class,bundle);
            }
        });
    }

    public void queryFirstPage() {
        currentPage = 1;
        fetchData();
    }

    public void queryNextPage() {
        currentPage++;
        fetchData();
    }

    /**
     * 加载数据
     */
    public void fetchData() {
        showDLG();

        MobileGetDinDanRequest mRequest = new MobileGetDinDanRequest(getActivity(), new HttpEventListener<MobileGetDinDanResp>() {
            @Override
            public void onRequestFinish(MobileGetDinDanResp resp) {
                disMissDLG();
                xLoadingView.showContent();
                mPtrFrameLayout.refreshComplete();
                // Page 1 replaces the list and later pages are appended; if page 1 is empty,
                // showEmpty comes after showContent, so the empty view stays shown.
                if (currentPage == 1) {
                    if (resp.getData().size() == 0) {
                        xLoadingView.showEmpty();
                    }
                    getList().clear();
                }
                getList().addAll(resp.getData());
                try {
                    // The second argument is true while pages remain: with maxPage 4, page 3 gives
                    // true and page 4 gives false. Any exception is ignored so setList still runs.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), resp.getMaxPage() > currentPage);
                } catch (Exception e) {

                }
                mAdapter.setList(getList());
            }

            @Override
            public void onResponseError(int code, String message) {
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                showHttpResponseError(code, message);
                if (currentPage == 1) {
                    xLoadingView.showError();
                } else {
                    // The failed page is asked for again by the next load-more.
                    currentPage--;
                    // Passing true keeps the footer able to load again after the failed page.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), true);
                }
            }
        });
        // The id is read from the hosting activity's intent extras, not from fragment arguments,
        // so it depends on how that activity was launched.
        mRequest.fetchData(currentPage,getActivity().getIntent().getStringExtra("id"));
    }

    public List<MobileGetDinDanResp.DataBean> getList() {

        // Creating the list on first use means getList never returns null.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }

}
