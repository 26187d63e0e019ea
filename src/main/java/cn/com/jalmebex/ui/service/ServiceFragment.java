/*
 * Lists the services under the home "服务" tab. When the views are created, ShopLifeRequest loads
 * page 1 behind a loading dialog. Pull-to-refresh runs the same request without the dialog.
 * Tapping an item copies five of its fields into a Bundle and opens ServiceContentActivity, which
 * reads them back by key.
 */
package cn.com.jalmebex.ui.service;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseFragment;
import cn.com.jalmebex.request.ShopLifeRequest;
import cn.com.jalmebex.request.resp.ShopLifeResp;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.view.NoScrollListView;

/**
 *主页 - 服务的fragment
 */
public class ServiceFragment extends TitleBaseFragment {

    private ServiceAdapter mServiceAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NoScrollListView mListView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service;
    }

    @Override
    protected void initViews(View view) {

        getTitleHeaderBar().setVisibility(View.GONE);
        setHeaderTitle("服务");
        mListView=view.findViewById(R.id.list_view);
        mSwipeRefreshLayout=view.findViewById(R.id.swipe_refresh_layout);
        mServiceAdapter = new ServiceAdapter(getActivity());
        mListView.setAdapter(mServiceAdapter);
        fetchData(true);
//      设置点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                // The adapter's items are ShopLifeResp.data objects, the same ones passed to
                // setList after a request.
                ShopLifeResp.data data = (ShopLifeResp.data) listView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // These key names must match the extras the opened screen reads, such as "id" for
                // its share links.
                bundle.putString("id",data.getId());
                bundle.putString("salePrice",data.getSalePrice());
                bundle.putString("productName",data.getName());
                bundle.putString("remarks1",data.getRemarks1());
                bundle.putString("pic",data.getPic());
                // 点击后跳转到详情里
                launchActivity(ServiceContentActivity.class,bundle);
            }
        });
//      下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false because the swipe spinner already shows progress, so no blocking
                // dialog is needed.
                fetchData(false);
            }
        });

    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /* 请求数据*/
    public void fetchData(boolean isShowDLG) {
        // isShowDLG separates the first load (true) from a pull-to-refresh (false). Both callbacks
        // check it to match the dialog and the error handling.
        if (isShowDLG){
            showDLG();
        }
        new ShopLifeRequest(getActivity(), new HttpEventListener<ShopLifeResp>() {
            @Override
            public void onRequestFinish(ShopLifeResp resp) {
                if (isShowDLG){
                    disMissDLG();
                }
                // The spinner is stopped on both success and error, so a refresh never stays stuck
                // spinning.
                mSwipeRefreshLayout.setRefreshing(false);
                // Replaces the adapter's whole list with the response data instead of appending to
                // it.
                mServiceAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int code, String msg) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Errors are reported only for the first load; a failed refresh just stops the
                // spinner and keeps the old list.
                if (isShowDLG){
                    disMissDLG();
                    showHttpResponseError(code, msg);
                }

            }
        }).fetchData(1, "");

    }
}
