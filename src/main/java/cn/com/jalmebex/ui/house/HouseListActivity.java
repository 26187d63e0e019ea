/*
 * Lists the user's bound houses from FindByBindRootRequest inside an XLoadingView that switches
 * between content, empty and error states. Tapping a house opens HouseDetailsActivity with its
 * fields as string extras, and the bind button opens AddHouseActivity. Both use request code 1001,
 * and either one returning RESULT_OK triggers a fresh fetch, so the list follows binds and
 * unbinds.
 */
package cn.com.jalmebex.ui.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.FindByBindRootRequest;
import cn.com.jalmebex.request.resp.FindByBindRootResp;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import com.youth.xframe.widget.loadingview.XLoadingView;

public class HouseListActivity extends TitleBaseActivity {

    private ListView mListView;
    private XLoadingView xLoadingView;
    private HouseListAdapter mAdapter;
    private LoginResp resp = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list);
        initView();
        initListener();
        fetchData();
    }

    @Override
    protected void initView() {
        setHeaderTitle("我的房屋");
        resp = LocalSaveUtils.fetchUserInfo(this);
        mListView = findViewById(R.id.list_view);
        // Wrapping the list lets the loading view replace it with an empty or error state and
        // offer a retry.
        xLoadingView = XLoadingView.wrap(mListView);
        mAdapter = new HouseListAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is the adapter's entry at the tapped position; these keys are the ones
                // HouseDetailsActivity reads back.
                FindByBindRootResp.DataBean data = (FindByBindRootResp.DataBean) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("CommunityName", data.getCommunityName());
                bundle.putString("RoomName", data.getRoomName());
                bundle.putString("RoomId", data.getRoomId());
                bundle.putString("CoveredArea", data.getCoveredArea());
                bundle.putString("SharedArea", data.getSharedArea());
                launchActivityByCode(HouseDetailsActivity.class, bundle, 1001);
            }
        });

        // Retry from the error state repeats the same request.
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchData();
            }
        });


    }

    public void initListener() {
        findViewById(R.id.btn_binding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivityByCode(AddHouseActivity.class, null, 1001);
            }
        });
    }


    public void fetchData() {
        showDLG();
        FindByBindRootRequest mRequest = new FindByBindRootRequest(this, new HttpEventListener<FindByBindRootResp>() {

            @Override
            public void onRequestFinish(FindByBindRootResp resp) {

                disMissDLG();

                // A null or empty list shows the empty state instead of a blank list view.
                if (resp.getData() != null && resp.getData().size() != 0) {
                    xLoadingView.showContent();
                    mAdapter.setList(resp.getData());
                } else
                    xLoadingView.showEmpty();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                disMissDLG();
                showHttpResponseError(errorCode, message);
                // The error state appears after the error message, leaving retry as the way to
                // reload.
                xLoadingView.showError();
            }
        });

        mRequest.fetchData();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens use code 1001, so either a bind or an unbind reloads the list.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            fetchData();
        }
    }
}
