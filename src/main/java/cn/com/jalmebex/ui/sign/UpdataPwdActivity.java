/*
 * Changes the signed-in user's password: the save button runs isVal, and only if it passes are the
 * new and old passwords sent to the server. Success shows the server message and closes the
 * screen; errors are shown and the screen stays open.
 */
package cn.com.jalmebex.ui.sign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.UpdatePasswordRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.elviren.lib.app.http.HttpEventListener;

public class UpdataPwdActivity extends TitleBaseActivity {

    private EditText mEtOldPwd, mEtPwdNew01, mEtPwdNew02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_pwd);
        initView();

    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {

        setHeaderTitle("修改密码");
        mEtOldPwd = findViewById(R.id.et_old_pwd);
        mEtPwdNew01 = findViewById(R.id.et_pwd_new_01);
        mEtPwdNew02 = findViewById(R.id.et_pwd_new_02);

        // The save listener is set here in initView, so this screen has no separate listener
        // method.
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVal()) {
                    fetchData();
                }
            }
        });

    }


    /**
     * 修改密码
     */
    public void fetchData() {
        showDLG();
        UpdatePasswordRequest mRequest = new UpdatePasswordRequest(UpdataPwdActivity.this,
                new HttpEventListener<CommResp>() {

                    @Override
                    public void onRequestFinish(CommResp resp) {
                        disMissDLG();
                        toastSuccess(resp.getMessage());
                        // Closes on success without reporting a result to the caller.
                        finish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        disMissDLG();
                        showHttpResponseError(errorCode, message);

                    }
                });
        // The order matters: the new password comes first, then the old one.
        mRequest.fetchData(mEtPwdNew01.getText().toString(), mEtOldPwd.getText().toString());

    }

    /**
     * 判断输入是否正确
     */
    public boolean isVal() {
        boolean isValid = false;
        // The three checks run in order and the first failure wins. The confirmation field is only
        // compared for equality, so once a new password is entered, an empty confirmation fails as
        // a mismatch.
        if (TextUtils.isEmpty(mEtOldPwd.getText())) {
            toastWarning("请输入原密码");
        } else if (TextUtils.isEmpty(mEtPwdNew01.getText())) {
            toastWarning("请输入新密码");
        } else if (!mEtPwdNew01.getText().toString().equals(mEtPwdNew02.getText().toString())) {
            toastWarning("两次密码不一致");
        }else {
            isValid = true;
        }

        return isValid;
    }
}
