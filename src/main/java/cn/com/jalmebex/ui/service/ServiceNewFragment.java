/*
 * Shows the grid of service categories, loaded once when the views are built. fetchData sends a
 * single request and gives the returned list to the grid adapter. Tapping a category passes its id
 * and name to ServiceNewActivity, which uses them for its paged query and its title.
 */
package cn.com.jalmebex.ui.service;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseFragment;
import cn.com.jalmebex.request.FindByLifeTypesRequest;
import cn.com.jalmebex.request.resp.FindByLifeTypesResp;
import cn.elviren.lib.app.http.HttpEventListener;

/**
 * 功能：生活服务 *_*
 */
public class ServiceNewFragment extends TitleBaseFragment {

    private GridView gridView;
    private ServiceNewAdapter mAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_new;
    }

    @Override
    protected void initViews(View view) {
        setHeaderTitle("生活服务");
        showBackView(false);
        gridView = view.findViewById(R.id.grid_view);
        mAdapter = new ServiceNewAdapter(getActivity());
        gridView.setAdapter(mAdapter);
        // Loading starts after the adapter is attached so setList has a target; there is no paging
        // or pull-to-refresh here, so data loads only when initViews runs.
        fetchData();
        //条目点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FindByLifeTypesResp.data item = (FindByLifeTypesResp.data) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("id",item.getId());
                bundle.putString("name",item.getName());
                // "id" and "name" are the keys ServiceNewActivity reads from its extras for the
                // query and the title.
                launchActivity(ServiceNewActivity.class,bundle);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 加载数据
     */
    public void fetchData() {

        showDLG();

        FindByLifeTypesRequest mRequest = new FindByLifeTypesRequest(getActivity(), new HttpEventListener<FindByLifeTypesResp>() {
            @Override
            public void onRequestFinish(FindByLifeTypesResp resp) {
                disMissDLG();
                // The whole response list replaces the grid's content; on error the grid keeps
                // what it showed before and only the error message is shown.
                mAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int code, String message) {
                disMissDLG();
                showHttpResponseError(code, message);
            }
        });
        mRequest.fetchData();
    }

}
