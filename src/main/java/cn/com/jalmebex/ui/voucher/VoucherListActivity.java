/*
 * Shows the coupons that can be claimed, loaded once on create, and sends claims for the rows the
 * adapter reports. The header button and a claim both check sign-in first and open SignActivity
 * when the user isn't signed in. A signed-in tap on the button opens MyVoucherListActivity.
 */
package cn.com.jalmebex.ui.voucher;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.AllCoponTitleRequest;
import cn.com.jalmebex.request.resp.AllCoponTitleResp;
import cn.com.jalmebex.ui.sign.SignActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

public class VoucherListActivity extends TitleBaseActivity{

    private ListView mListView;
    private VoucherListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_list);
        // initView must create the adapter before fetchData runs, because fetchData's answer is
        // handed to that adapter.
        initView();
        iniListener();
        fetchData();
    }

    @Override
    protected void initView() {
        setHeaderTitle("领券中心");
        mListView = findViewById(R.id.list_view);
        mAdapter = new VoucherListAdapter(this);
        mListView.setAdapter(mAdapter);
    }
    protected void iniListener(){
        findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LocalSaveUtils.isSiginIn(getApplicationContext())) {
                    launchActivity(SignActivity.class,null);
                } else {
                    launchActivity(MyVoucherListActivity.class,null);
                }
            }
        });
    }

    public void fetchData() {
        showDLG();
        AllCoponTitleRequest mRequest = new AllCoponTitleRequest(this, new HttpEventListener<AllCoponTitleResp>() {
            @Override
            public void onRequestFinish(AllCoponTitleResp resp) {
                disMissDLG();
                // The response list replaces the adapter's rows as it is; on error the old rows
                // stay.
                mAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                disMissDLG();
                showHttpResponseError(errorCode, message);
            }
        });
        mRequest.fetchData();
    }

    /**
     * Called by VoucherListAdapter with a row's id. A success only shows a toast and the list
     * isn't fetched again, so the row keeps the state it was loaded with.
     */
    public void receiveCopon(String id) {
        if (!LocalSaveUtils.isSiginIn(this)) {
            launchActivity(SignActivity.class,null);
        } else {
            showDLG();
            AllCoponTitleRequest mRequest = new AllCoponTitleRequest(this, new HttpEventListener<AllCoponTitleResp>() {
                @Override
                public void onRequestFinish(AllCoponTitleResp resp) {
                    disMissDLG();
                    toastSuccess("领取成功,快去使用吧!");
                }

                @Override
                public void onResponseError(int errorCode, String message) {
                    disMissDLG();
                    showHttpResponseError(errorCode, message);
                }
            });
            // The response body is not read; reaching onRequestFinish counts as success.
            mRequest.receiveCopon(id);
        }
    }


}
