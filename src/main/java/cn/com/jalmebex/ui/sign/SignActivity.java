/*
 * Signs the user in with a username and a password that are checked by a rule-based Validator.
 * Pressing login runs validation, and only its onValid callback sends the login request. On
 * success it saves the credentials, the user data and the signed-in flag, registers a push alias
 * from the returned user id, opens the main screen and closes this one. Sign-up and
 * forgot-password are opened for a result. When sign-up returns OK, both fields are refilled from
 * the saved credentials and login runs automatically.
 */
package cn.com.jalmebex.ui.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.BaseActivity;
import cn.com.jalmebex.MainActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.request.LoginRequest;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.elviren.lib.app.http.HttpEventListener;

import java.util.List;
import java.util.Set;

import org.blankapp.validation.Rule;
import org.blankapp.validation.ValidationError;
import org.blankapp.validation.ValidationListener;
import org.blankapp.validation.Validator;
import org.blankapp.validation.handlers.DefaultErrorHandler;

public class SignActivity extends BaseActivity {


    private EditText mEdUserName, mEdUserPwd;
    private LinearLayout mLlLogin;
    private TextView mTvResister, mTvForgetpassword, mSignTitle;
    /**
     * Shared by initView, which adds the rules, and clickListener, which attaches the callback;
     * both must run before the first validate call.
     */
    Validator validator = new Validator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        initView();
        clickListener();
    }


    /**
     * 初始化view
     */
    private void initView() {
        mEdUserName = findViewById(R.id.ed_user_name);
        mEdUserPwd = findViewById(R.id.ed_user_pwd);
        mLlLogin = findViewById(R.id.ll_login);
        mTvResister = findViewById(R.id.tv_resister);
        mTvForgetpassword = findViewById(R.id.tv_forgetpassword);
        mSignTitle = findViewById(R.id.sign_title);

        mSignTitle.setText(getResources().getString(R.string.app_name));

        // The username must be 2-16 characters and the password 6-16, so a 1-character username
        // fails validation and no request is sent.
        validator.add(Rule.with(mEdUserName).required().minLength(2).maxLength(16));
        validator.add(Rule.with(mEdUserPwd).required().minLength(6).maxLength(16));
        validator.setErrorHandler(new DefaultErrorHandler());

        // Prefills only the username from the last saved credentials; the password field is left
        // for the user.
        if (LocalSaveUtils.fetchSignInInfo(this) != null) {
            String[] signInInfo = LocalSaveUtils.fetchSignInInfo(this);
            mEdUserName.setText(signInInfo[0]);

        }
    }


    /**
     * 设置监听
     */
    public void clickListener() {
        validator.setValidatorListener(new ValidationListener() {
            @Override
            public void onValid() {
                fetchData();
            }

            @Override
            public void onInValid(List<ValidationError> errors) {
                StringBuilder sb = new StringBuilder();
                // Gathers every message from every failed field into one string, one message per
                // line.
                for (ValidationError error : errors) {
                    for (String key : error.errorMessages().keySet()) {
                        sb.append(error.errorMessages().get(key)).append("\n");
                    }
                }

            }
        });


        mLlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });
        mTvResister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult acts on request code 1001 for sign-up; the forgot-password code
                // 1002 has no branch there.
                launchActivityByCode(SignUpActivity.class, null, 1001);
            }
        });
        mTvForgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivityByCode(ForgetPwdActivity.class, null, 1002);
            }
        });

    }


    /**
     * 登录
     */
    public void fetchData() {
        showDlgWithMsg("正在登录");

        LoginRequest mRequest = new LoginRequest(this,
                new HttpEventListener<LoginResp>() {

                    @Override
                    public void onRequestFinish(LoginResp resp) {
                        disMissDLG();
                        JPushInterface.getRegistrationID(getApplicationContext());
                        // The credentials are read from the fields when the server answers, so the
                        // values saved are the ones on screen at that moment.
                        LocalSaveUtils.saveSignInInfo(SignActivity.this, mEdUserName.getText().toString(), mEdUserPwd.getText().toString());
                        LocalSaveUtils.saveUser(SignActivity.this, resp);
                        LocalSaveUtils.saveUserIsSignin(SignActivity.this, true);
                        launchActivity(MainActivity.class, null);
                        // The alias is the user id from the response, and the callback takes no
                        // action on the result.
                        JPushInterface.setAlias(SignActivity.this, resp.getSingleObject().getId(), new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String alias, Set set) {

                            }
                        });
                        // Finishing after launching MainActivity removes the sign-in screen from
                        // the back stack.
                        finish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        disMissDLG();
                        showHttpResponseError(errorCode, message);
                    }
                });
        mRequest.fetchData(mEdUserName.getText().toString(), mEdUserPwd.getText().toString());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-up triggers auto-login. SignUpActivity sets RESULT_OK after
        // saving the new phone and password, which are read back here.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            String[] signInInfo = LocalSaveUtils.fetchSignInInfo(this);
            if (signInInfo != null) {
                mEdUserName.setText(signInInfo[0]);
                mEdUserPwd.setText(signInInfo[1]);
                fetchData();
            }

        }
    }


}
