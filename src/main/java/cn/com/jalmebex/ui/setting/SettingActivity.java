/*
 * Shows the settings screen: a customer-service phone number, the app version and, for signed-in
 * users, entries to change the password and to sign out. On create it binds the views and fills
 * the phone label from a cached preference value. It then asks the server for the current number,
 * which overwrites both the label and the cache. Tapping the phone row requests the call
 * permission through XPermission and dials the shown text; the permission result must be passed
 * back in onRequestPermissionsResult for that callback to fire.
 */
package cn.com.jalmebex.ui.setting;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.MainActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.CusPhoneRequest;
import cn.com.jalmebex.request.resp.CusPhoneResp;
import cn.com.jalmebex.ui.sign.UpdataPwdActivity;
import cn.com.jalmebex.utils.DataUtils;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.utils.Base64;
import cn.elviren.lib.app.utils.Utils;

import com.google.gson.Gson;
import com.youth.xframe.utils.permission.XPermission;

public class SettingActivity extends TitleBaseActivity implements View.OnClickListener {

    private LinearLayout mLlRevisePwd;
    private Button mBtnCancel;
    private TextView mTvPhone, mTvVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // initView must run first, because the callback started by fetchData writes to mTvPhone,
        // which initView binds.
        initView();
        fetchData();
    }


    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        setHeaderTitle("设置");
        mLlRevisePwd = findViewById(R.id.ll_revise_pwd);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mTvPhone = findViewById(R.id.tv_phone);
        mTvVersion = findViewById(R.id.tv_version);
        mBtnCancel.setOnClickListener(this);
        findViewById(R.id.ll_customer_phone).setOnClickListener(this);
        mLlRevisePwd.setOnClickListener(this);

        // Signed-out users see neither sign-out nor change-password; the click listeners are still
        // attached, but the rows are hidden.
        if (!LocalSaveUtils.isSiginIn(this)) {
            mBtnCancel.setVisibility(View.GONE);
            mLlRevisePwd.setVisibility(View.GONE);
        }
        // The cache holds the number as a JSON string encoded to Base64, as fetchData writes it,
        // and this line undoes both steps. For example, 400 is stored as the Base64 of the quoted
        // text "400", and it is shown again as 400.
        if (Utils.getStringValue(getApplicationContext(), "cus_phone") != null) {
            mTvPhone.setText(new Gson().fromJson(new String(Base64.decode(Utils.getStringValue(getApplicationContext(), "cus_phone"))), String.class));
        }
        mTvVersion.setText(getVersion());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_customer_phone:
                // An empty label means neither the cache nor the server supplied a number, so no
                // call is attempted.
                if (!TextUtils.isEmpty(mTvPhone.getText())) {
                    doCallPhone();
                }
                break;
            case R.id.ll_revise_pwd:
                launchActivity(UpdataPwdActivity.class, null);
                break;
            case R.id.btn_cancel:
                // Clears all locally saved sign-in data before opening the main screen; this
                // activity itself is not finished here.
                LocalSaveUtils.clearAllInfo(this);
                launchActivity(MainActivity.class, null);
                break;
        }


    }


    /**
     * 拨打电话
     */
    private void doCallPhone() {
        // 1016 is the request code that XPermission matches when onRequestPermissionsResult
        // forwards the system's answer.
        XPermission.requestPermissions(this, 1016, new String[]{Manifest.permission.CALL_PHONE},
                new XPermission.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        DataUtils.callPhone(SettingActivity.this, mTvPhone.getText().toString());
                    }

                    @Override
                    public void onPermissionDenied() {
                        XPermission.showTipsDialog(SettingActivity.this);
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 获取客服电话
     */
    public void fetchData() {

        CusPhoneRequest mRequest = new CusPhoneRequest(SettingActivity.this, new HttpEventListener<CusPhoneResp>() {
                    @Override
                    public void onRequestFinish(CusPhoneResp resp) {

                        mTvPhone.setText(resp.getData().getCusPhone());
                        Utils.saveStringValue(getApplicationContext(), "cus_phone", Base64.encode(new Gson().toJson(resp.getData().getCusPhone()).getBytes()));
                    }

                    // On error nothing changes, so any cached number stays on screen.
                    @Override
                    public void onResponseError(int errorCode, String message) {

                    }
                }
        );
        mRequest.fetchData();
    }

}
