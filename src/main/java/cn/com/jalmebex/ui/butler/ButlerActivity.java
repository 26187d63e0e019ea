/*
 * Lists the steward phone numbers for the user's first bound community and lets each row's button
 * start a call. onCreate first reads the stored user info; when no community is bound it warns,
 * finishes and returns, so initView, fetchData and sendPermission run only when community index 0
 * exists. fetchData loads the numbers into ButlerAdapter, whose call buttons all share
 * callClickListener and carry their number in the view tag. CALL_PHONE is requested at start and
 * checked again on every tap, and permission results are forwarded to XPermission.
 */
package cn.com.jalmebex.ui.butler;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.StewardTelRequest;
import cn.com.jalmebex.request.resp.StewardTelResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.com.jalmebex.utils.XPermission;
import cn.elviren.lib.app.http.HttpEventListener;

public class ButlerActivity extends TitleBaseActivity {
    private ListView mListView;

    private ButlerAdapter mButlerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_butler);
        // The size check here is what makes get(0) in fetchData valid.
        if (LocalSaveUtils.fetchUserInfo(ButlerActivity.this).getSingleObject().getSysCommunityVoListBean() == null ||
                LocalSaveUtils.fetchUserInfo(ButlerActivity.this).getSingleObject().getSysCommunityVoListBean().size() == 0) {
            toastWarning("您还没有绑定小区");
            finish();
            // finish() does not end this method, so the return keeps the views and the request
            // from being set up for a closing activity.
            return;
        }
        initView();
        fetchData();
        sendPermission();
    }

    @Override
    protected void initView() {
        setHeaderTitle("管家电话");
        mListView = findViewById(R.id.list_view);
        // The adapter exists before fetchData runs, so the response callback always has a target.
        mButlerAdapter = new ButlerAdapter(this);
        mListView.setAdapter(mButlerAdapter);
    }

    public void fetchData() {
        // The dialog is dismissed in both callbacks; on error the list keeps whatever it showed
        // before.
        showDLG();
        StewardTelRequest mRequest = new StewardTelRequest(this, new HttpEventListener<StewardTelResp>() {
            @Override
            public void onRequestFinish(StewardTelResp resp) {
                disMissDLG();
                // setList replaces the adapter's whole list with the response data.
                mButlerAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
            }
        });
        mRequest.fetchData(LocalSaveUtils.fetchUserInfo(ButlerActivity.this)
                .getSingleObject().getSysCommunityVoListBean().get(0).getCommunityId());
    }

    /**
     * One shared instance for every row; ButlerAdapter puts the row's number in the button tag, so
     * a null or empty tag does nothing.
     */
    public View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumber = (String) v.getTag();
            if (!TextUtils.isEmpty(phoneNumber)) {
                //用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                // ACTION_CALL places the call directly and needs CALL_PHONE at tap time, because
                // the user may have denied it after sendPermission; without it only the tips
                // dialog appears and no call starts.
                if (ActivityCompat.checkSelfPermission(ButlerActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    XPermission.showTipsDialog(ButlerActivity.this);

                } else {
                    startActivity(intent);
                }
            }
        }
    };

    private void sendPermission() {
        // Request code 102 marks this request when the result returns through
        // onRequestPermissionsResult; a grant needs no action because every tap checks again.
        XPermission.requestPermissions(this, 102, new String[]{
                        Manifest.permission.CALL_PHONE,
                },
                new XPermission.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {}

                    @Override
                    public void onPermissionDenied() {
                        XPermission.showTipsDialog(ButlerActivity.this);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 必须调用 XPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        XPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
