/*
 * Lists the user's orders page by page, with pull-to-refresh and load-more. It also holds public
 * click listeners for the pay and evaluate actions, and each listener reads its order from the
 * clicked view's tag. fetchData captures the requested page and ignores any answer whose page no
 * longer equals currentPage. Page 1 replaces mList, later pages append to it, and the whole list
 * then goes to OrderAdapter. Page 1 is loaded on every onResume, on pull-to-refresh, on retry, and
 * when a launched pay or evaluate screen returns RESULT_OK.
 */
package cn.com.jalmebex.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.OrderListRequest;
import cn.com.jalmebex.request.resp.OrderListResp;
import cn.com.jalmebex.ui.pay.PayActivity;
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

public class OrderActivity extends TitleBaseActivity {

    private XLoadingView xLoadingView;
    private ListView mListView;
    private List<OrderListResp.DataBean> mList;
    private OrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_order);
        initView();
        iniListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryFirstPage();
    }

    @Override
    protected void initView() {
        setHeaderTitle("我的订单");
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
        // Keeps the refresh header showing for at least 1000 ms, even when the response is faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Only the list's own scroll position decides whether a pull may start a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                queryFirstPage();
            }
        });

        loadMoreListViewContainer = findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();

        mAdapter = new OrderAdapter(this);
        mListView.setAdapter(mAdapter);
        //加载更多监听
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryNextPage();
            }
        });

        // Starts a refresh 50 ms after setup; it reaches queryFirstPage through onRefreshBegin.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderListResp.DataBean data = (OrderListResp.DataBean) parent.getItemAtPosition(position);
            }
        });
    }

    public void queryFirstPage() {
        currentPage = 1;
        fetchData();
    }

    /**
     * Increments before fetching; once the page has moved on, fetchData's page check discards any
     * late answer for the previous page.
     */
    public void queryNextPage() {
        currentPage++;
        fetchData();
    }

    public void fetchData() {
        showDLG();
        // The page asked for: an answer that comes after another page was asked for is dropped.
        final int page = currentPage;
        OrderListRequest mRequest = new OrderListRequest(this, new HttpEventListener<OrderListResp>() {
            @Override
            public void onRequestFinish(OrderListResp resp) {
                // Example: page 2 is requested, then a refresh sets currentPage to 1 before page 2
                // answers; page is 2 and currentPage is 1, so those rows are not appended.
                if (page != currentPage) {
                    return;
                }
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                xLoadingView.showContent();
                // Page 1 clears the old rows before adding the new ones, and an empty first page
                // shows the empty view.
                if (currentPage == 1) {
                    if (resp.getData().size() == 0) {
                        xLoadingView.showEmpty();
                    }
                    getList().clear();
                }

                getList().addAll(resp.getData());

                try {
                    // With maxPage 4, currentPage 3 keeps load-more enabled and currentPage 4
                    // stops it; any exception from the container is swallowed so the adapter is
                    // still updated.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), resp.getMaxPage() > currentPage);
                } catch (Exception e) {

                }
                mAdapter.setList(getList());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                // The same page check applies to errors, so a late failure cannot roll back
                // currentPage after a newer request.
                if (page != currentPage) {
                    return;
                }
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                showHttpResponseError(errorCode, errorMessage);
                // Errors on later pages keep the loaded rows, and only page 1 shows the error
                // view; the next load-more asks for the failed page again.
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
     * Creates the list on first use, so callers never get null.
     */
    public List<OrderListResp.DataBean> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }

    /**
     * 马上支付
     */
    public View.OnClickListener payOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view must carry the order bean as its tag; the pay screen gets the order
            // code and the first item's price and name.
            OrderListResp.DataBean data = (OrderListResp.DataBean) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putString("code", data.getCode());
            bundle.putString("salePrice", data.getShopOrderItemVos().get(0).getSalePrice());
            bundle.putString("productName", data.getShopOrderItemVos().get(0).getName());
            // Uses request code 10001, the same code as evaluation, so onActivityResult handles an
            // OK result from either screen the same way.
            launchActivityByCode(PayActivity.class, bundle, 10001);
        }
    };

    /**
     * 评价
     */
    public View.OnClickListener evaluateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderListResp.DataBean data = (OrderListResp.DataBean) v.getTag();
            Bundle bundle = new Bundle();
            // The whole bean is passed as a Serializable; AddEvaluateActivity reads it back under
            // the key data.
            bundle.putSerializable("data", data);
            launchActivityByCode(AddEvaluateActivity.class, bundle, 10001);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers this reload. A cancelled screen leaves the list as it was here,
        // though onResume still reloads page 1 when this screen comes back.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    queryFirstPage();
                    break;
            }
        }
    }
}
