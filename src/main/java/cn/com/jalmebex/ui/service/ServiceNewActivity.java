/*
 * Shows a paged, pull-to-refresh list of the services in one category, whose "id" and "name" come
 * from the launching intent's extras. Pulling down, the retry button and an automatic refresh just
 * after setup all call queryFirstPage, and the load-more footer calls queryNextPage. Both set the
 * shared page counter and call fetchData, whose callback either replaces or extends the list held
 * by getList and then gives it to the adapter. Tapping a row opens ServiceContentActivity with
 * that item's fields in a bundle.
 */
package cn.com.jalmebex.ui.service;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.ShopLifeRequest;
import cn.com.jalmebex.request.resp.ShopLifeResp;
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
 * 功能：生活服务列表 *_*
 */
public class ServiceNewActivity extends TitleBaseActivity {

    private ListView mListView;
    private ServiceAdapter mAdapter;
    private XLoadingView xLoadingView;
    /**
     * Rows from every page loaded so far; created on first use by getList, cleared when page 1
     * arrives, and handed to the adapter after each successful load.
     */
    private List<ShopLifeResp.data> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_new);
        // initView must run before iniListener, because iniListener sets the adapter on mListView
        // and the first load it schedules uses xLoadingView in its callbacks.
        initView();
        iniListener();
    }

    @Override
    protected void initView() {
        // The title is the "name" extra with a fixed suffix after it; ServiceNewFragment puts that
        // extra in the bundle.
        setHeaderTitle(getIntent().getExtras().getString("name")+"服务");
        mListView = findViewById(R.id.list_view);
        // The wrapper gives the list loading, empty and error states; its retry button reloads
        // from page 1.
        xLoadingView = XLoadingView.wrap(mListView);
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                queryFirstPage();
            }
        });
    }


    protected void iniListener() {

        // mPtrFrameLayout and loadMoreListViewContainer are inherited fields; the 1000 ms minimum
        // keeps the refresh header on screen for at least that long.
        mPtrFrameLayout = findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is already scrolled to its top;
                // otherwise the drag scrolls the list.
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

        mAdapter = new ServiceAdapter(this);
        mListView.setAdapter(mAdapter);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryNextPage();
            }
        });

        // The first load goes through autoRefresh 50 ms after setup, so it reaches onRefreshBegin
        // and then queryFirstPage like a manual pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ShopLifeResp.data item = (ShopLifeResp.data) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("id",item.getId());
                bundle.putString("salePrice",item.getSalePrice());
                bundle.putString("productName",item.getName());
                bundle.putString("remarks1",item.getRemarks1());
                bundle.putString("pic",item.getPic());
                launchActivity(ServiceContentActivity.class,bundle);
            }
        });
    }

    public void queryFirstPage() {
        // currentPage is an inherited counter shared by both query methods and read again inside
        // the fetchData callbacks.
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

        ShopLifeRequest mRequest = new ShopLifeRequest(this, new HttpEventListener<ShopLifeResp>() {
            @Override
            public void onRequestFinish(ShopLifeResp resp) {
                disMissDLG();
                xLoadingView.showContent();
                mPtrFrameLayout.refreshComplete();
                // Page 1 replaces the list and later pages are appended; an empty page 1 calls
                // showEmpty after showContent, so the empty view is what stays shown.
                if (currentPage == 1) {
                    if (resp.getData().size() == 0) {
                        xLoadingView.showEmpty();
                    }
                    getList().clear();
                }
                getList().addAll(resp.getData());
                try {
                    // The second argument tells the footer whether more pages exist: with maxPage
                    // 3, page 2 gives true and page 3 gives false. Any exception here is ignored,
                    // so setList below still runs.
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
                    // Passing true for more pages keeps the footer ready to load again after the
                    // failure.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), true);
                }
            }
        });
        // Each request sends the current page number and the category "id" extra.
        mRequest.fetchData(currentPage,getIntent().getExtras().getString("id"));
    }

    public List<ShopLifeResp.data> getList() {

        // Creating the list on first use means getList never returns null.
        if (mList == null) {
            mList = new ArrayList<ShopLifeResp.data>();
        }
        return mList;
    }

}
