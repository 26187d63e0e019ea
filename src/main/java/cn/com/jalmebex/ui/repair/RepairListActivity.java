/*
 * Lists repair requests page by page: pulling down reloads page 1 and scrolling to the bottom
 * loads the next page. Both paths go through fetchData, which asks for currentPage. On reply, it
 * either replaces (page 1) or extends the list held by getList, then hands that list to the
 * adapter. A refresh fires on its own 50 ms after the listeners are set, and again whenever
 * AddRepairActivity returns OK for request 10001. Tapping a row opens one of two detail screens,
 * chosen by the row's handle status.
 */
package cn.com.jalmebex.ui.repair;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.MobileApplyRequest;
import cn.com.jalmebex.request.resp.MobileApplyResp;
import cn.com.jalmebex.ui.repair.add.AddRepairActivity;
import cn.com.jalmebex.ui.repair.details.RepairDetailsActivity;
import cn.com.jalmebex.ui.repair.details.RepairOverDetailsActivity;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.ptr.PtrDefaultHandler;
import cn.elviren.lib.app.ptr.PtrFrameLayout;
import cn.elviren.lib.app.ptr.PtrHandler;

import com.youth.xframe.widget.loadingview.XLoadingView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

public class RepairListActivity extends TitleBaseActivity {


    private ListView mListView;

    private RepairListAdapter mAdapter;
    private XLoadingView xLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_refresh);
        initView();
        iniListener();
    }

    @Override
    protected void initView() {
        setHeaderTitle("报事报修");
        mListView = findViewById(R.id.list_view);
        // wrap puts a loading, empty and content switcher around the list, which fetchData flips
        // between content and empty.
        xLoadingView = XLoadingView.wrap(mListView);
        setRightHeader(R.drawable.icon_add_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10001 is the one onActivityResult checks before reloading the list.
                launchActivityByCode(AddRepairActivity.class, null, 10001);
            }
        });
    }

    protected void iniListener() {

        mPtrFrameLayout = findViewById(R.id.load_more_list_view_ptr_frame);

        // 下拉刷新最短时间
        mPtrFrameLayout.setLoadingMinTime(1000);

        // 刷新监听
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 列表内容可以下拉时才触发刷新
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 请求网络刷新数据
                queryFirstPage();
            }
        });

        // 上拉加载
        loadMoreListViewContainer = findViewById(R.id.load_more_list_view_container);
        // 使用默认底部视图
        loadMoreListViewContainer.useDefaultHeader();
        // listView加载数据
        mAdapter = new RepairListAdapter(this);
        // The adapter gets its data only in fetchData, through setList.
        mListView.setAdapter(mAdapter);
        // 上拉加载事件
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // 请求网络加载数据
                queryNextPage();
            }
        });
        // 初始化网络请求刷新数据
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh runs the PtrHandler's onRefreshBegin, which loads page 1; this is
                // the screen's first load.
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobileApplyResp.DataBean dataBean = (MobileApplyResp.DataBean) parent.getItemAtPosition(position);
                // Status 2 opens RepairOverDetailsActivity and every other status opens
                // RepairDetailsActivity. Both get the apply id under "id".
                if (dataBean.getHandleStatus() == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", dataBean.getApplyId());
                    launchActivity(RepairOverDetailsActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", dataBean.getApplyId());
                    launchActivity(RepairDetailsActivity.class, bundle);
                }
            }
        });

    }

    public void queryFirstPage() {
        // Resetting to 1 makes the reply replace the list instead of extending it.
        currentPage = 1;
        fetchData();
    }

    /**
     * The counter moves forward before the request is sent, and onResponseError moves it back when
     * that page fails.
     */
    public void queryNextPage() {
        currentPage++;
        fetchData();
    }

    public void fetchData() {
        showDLG();
        MobileApplyRequest mRequest = new MobileApplyRequest(this, new HttpEventListener<MobileApplyResp>() {
            @Override
            public void onRequestFinish(MobileApplyResp resp) {
                disMissDLG();
                // showContent comes first, so for an empty first page the later showEmpty call is
                // the one left showing.
                xLoadingView.showContent();
                mPtrFrameLayout.refreshComplete();
                if (currentPage == 1) {
                    if (resp.getData().size() == 0) {
                        xLoadingView.showEmpty();
                    }
                    getList().clear();
                }
                getList().addAll(resp.getData());
                try {

                    // The second argument tells whether more pages exist. With maxPage 3, page 2
                    // gives true and page 3 gives false, which stops load-more. Exceptions from
                    // this call are caught here so the adapter update below still runs.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), resp.getMaxPage() > currentPage);
                } catch (Exception e) {

                }
                // mList is the same object on every call, so the adapter holds the very list that
                // clear and addAll just changed; setList redraws it.
                mAdapter.setList(getList());
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                showHttpResponseError(errorCode, message);
                // A failed page 1 leaves both the list and the counter as they were.
                if (currentPage > 1) {
                    // The failed page is asked for again by the next load-more.
                    currentPage--;
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), true);
                }
            }
        });
        mRequest.fetchData(currentPage);

    }


    private List<MobileApplyResp.DataBean> mList;

    /**
     * Created on first use and never replaced, so every caller shares one list instance.
     */
    public List<MobileApplyResp.DataBean> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from AddRepairActivity reloads the list from page 1.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            queryFirstPage();
        }
    }
}
