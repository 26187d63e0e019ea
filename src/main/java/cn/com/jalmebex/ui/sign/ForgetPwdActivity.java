/*
 * Resets a forgotten password by phone: the user requests an SMS code, then submits the phone, the
 * code and a new password. Requesting a code starts a two-minute countdown on the code button,
 * which blocks the button until the countdown ends. The timer is created in initView and cancelled
 * in onDestroy. Submission runs only after isVal passes, and a successful reset shows the server
 * message and closes the screen.
 */
package cn.com.jalmebex.ui.sign;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.ForgetPwdRequest;
import cn.com.jalmebex.request.MobileCodeRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.utils.Utils;

public class ForgetPwdActivity extends TitleBaseActivity {

    private Button mBtnSignUp, mBtCode;
    private EditText mEtPhone, mEtCode, mEtPwd;
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // initView must come before iniListener, since the listeners use the buttons and the timer
        // that it creates.
        initView();
        iniListener();
    }


    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        setHeaderTitle("忘记密码");

        // Runs for 120000 ms in total, with a tick every 1000 ms, so the button label is refreshed
        // every second for two minutes.
        time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
        mEtPhone = findViewById(R.id.et_phone);
        mEtCode = findViewById(R.id.et_code);
        mBtCode = findViewById(R.id.bt_code);
        mEtPwd = findViewById(R.id.et_pwd);
        mBtnSignUp = findViewById(R.id.btn_sign_up);

    }


    protected void iniListener() {
        mBtCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked before sending the code; the mobile-format check
                // happens in isVal when the form is submitted.
                if (TextUtils.isEmpty(mEtPhone.getText())) {
                    toastWarning("手机号码不能为空");
                } else {
                    sendMobileCode();
                }
            }
        });
        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVal()) {
                    sendForgetPwd();
                }
            }
        });
    }


    /**
     * 判断输入是否正确
     */
    public boolean isVal() {
        // The checks run in order and stop at the first failure, so the user sees one warning at a
        // time. A 5-character password passes the empty check but fails the 6-16 length range.
        boolean isValid = false;
        if (TextUtils.isEmpty(mEtPhone.getText())) {
            toastWarning("手机号码不能为空");
        } else if (!Utils.checkMobile(mEtPhone.getText().toString())) {
            toastWarning("不是有效的手机号码");
        } else if (TextUtils.isEmpty(mEtCode.getText())) {
            toastWarning("验证码不能为空");
        } else if (TextUtils.isEmpty(mEtPwd.getText())) {
            toastWarning("密码不能为空");
        } else if (mEtPwd.getText().length() < 6 || mEtPwd.getText().length() > 16) {
            toastWarning("密码长度为6-16位");
        } else {
            isValid = true;
        }
        return isValid;
    }


    /**
     * 获取验证码接口
     */
    public void sendMobileCode() {
        showDlgWithMsg("正在发送短信");
        MobileCodeRequest mRequest = new MobileCodeRequest(this,
                new HttpEventListener<CommResp>() {

                    @Override
                    public void onRequestFinish(CommResp resp) {
                        disMissDLG();
                        // The countdown starts only after the server accepts the request; on error
                        // the button stays usable.
                        time.start();
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        disMissDLG();
                        showHttpResponseError(errorCode, message);

                    }
                });
        mRequest.fetchData(mEtPhone.getText().toString());

    }


    /**
     * 找回密码接口
     */
    public void sendForgetPwd() {
        showDLG();
        ForgetPwdRequest mRequest = new ForgetPwdRequest(this,
                new HttpEventListener<CommResp>() {

                    @Override
                    public void onRequestFinish(CommResp resp) {
                        disMissDLG();
                        toastSuccess(resp.getMessage());
                        // Closes the screen on success without setting a result for the caller.
                        finish();
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        disMissDLG();
                        showHttpResponseError(errorCode, message);

                    }
                });
        // Arguments are passed as phone, new password and code, the three fields that isVal
        // checked.
        mRequest.fetchData(mEtPhone.getText().toString(), mEtPwd.getText().toString(), mEtCode.getText().toString());

    }


    /**
     * 获取验证码相关
     */
    public void fetchCodeData() {
        // Same flow as sendMobileCode, but it also toasts the server message before starting the
        // countdown.
        showDlgWithMsg("正在发送短信");
        MobileCodeRequest mRequest = new MobileCodeRequest(ForgetPwdActivity.this,
                new HttpEventListener<CommResp>() {
                    @Override
                    public void onRequestFinish(CommResp resp) {
                        disMissDLG();
                        toastSuccess(resp.getMessage());
                        time.start();

                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        disMissDLG();
                        showHttpResponseError(errorCode, message);

                    }
                }
        );
        mRequest.fetchData(mEtPhone.getText().toString());
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the button after the screen is gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * 获取验证码时间标签
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the button and relabels it so a new code can be requested.
            mBtCode.setText("重新获取");
            mBtCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The button is disabled again on every tick, so it stays blocked for the whole
            // countdown. With 45300 ms remaining the label shows "45秒", because integer division
            // drops the fraction.
            mBtCode.setClickable(false);
            mBtCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }


}
