/*
 * Lets the user pay for one order with Alipay or WeChat Pay. The launching intent must carry
 * extras: "salePrice" is shown on screen, and "code" is sent to the server to fetch payment data.
 * Tapping a list row sets selectIndex, and the pay button then requests data for that method and
 * hands it to the matching SDK. An Alipay success opens a result screen for request code 10001.
 * When that screen answers RESULT_OK, or when a local "pay_reach" broadcast arrives, this activity
 * sets RESULT_OK and finishes.
 */
package cn.com.jalmebex.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.jalmebex.PayUtils.PayResult;
import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.AliPayRequest;
import cn.com.jalmebex.request.UpdatePayOverRequest;
import cn.com.jalmebex.request.WeixPayRequest;
import cn.com.jalmebex.request.resp.AliPayResp;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.request.resp.WeixPayResp;
import cn.elviren.lib.app.http.HttpEventListener;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayActivity extends TitleBaseActivity {


    private Button mBtnPay;
    private ListView mListView;

    private PayAdapter mPayAdapter;


    /**
     * Chosen payment row: 0 means Alipay and 1 means WeChat Pay, and the pay button ignores any
     * other value. It starts at 0, so Alipay is preselected.
     */
    public int selectIndex = 0;

    /**
     * Message code marking an Alipay result posted from the payment thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat API is created and registered first because payWeiXinBao later sends through
        // it.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_pay);

        initView();
        iniListener();
        // The receiver is registered here and removed in onDestroy, so it lives as long as the
        // activity.
        registerBroadcastReceiver();
    }

    @Override
    protected void initView() {
        setHeaderTitle("订单支付");
        TextView mTvPrice = findViewById(R.id.tv_price);
        mBtnPay = findViewById(R.id.btn_pay);
        mListView = findViewById(R.id.list_view);
        mTvPrice.setText("￥" + getIntent().getExtras().getString("salePrice"));

        mPayAdapter = new PayAdapter(this);
        mListView.setAdapter(mPayAdapter);
    }

    protected void iniListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIndex = position;
                // Rebinds the rows after the choice changes; nothing is requested until the pay
                // button is tapped.
                mPayAdapter.notifyDataSetChanged();
            }
        });

        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectIndex == 0) {
                    fetchZhiFuBaoData();
                } else if (selectIndex == 1) {
                    fetchWeiXinData();
                }
            }
        });

    }


    public void fetchZhiFuBaoData() {
        // A progress dialog covers the request and is dismissed first in both the success and
        // error callbacks.
        showDLG();
        AliPayRequest mRequest = new AliPayRequest(this, new HttpEventListener<AliPayResp>() {

            @Override
            public void onRequestFinish(AliPayResp resp) {
                disMissDLG();
                // The response's single object is the order string that payV2 expects.
                payZhiFuBao(resp.getSingleObject());
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                disMissDLG();
                showHttpResponseError(errorCode, errorMsg);

            }
        });
        mRequest.fetchZFBData(getIntent().getExtras().getString("code"));
    }

    public void fetchWeiXinData() {
        showDLG();
        WeixPayRequest mRequest = new WeixPayRequest(this, new HttpEventListener<WeixPayResp>() {

            @Override
            public void onRequestFinish(WeixPayResp resp) {
                disMissDLG();
                payWeiXinBao(resp.getMsg());
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                disMissDLG();
                showHttpResponseError(errorCode, errorMsg);

            }
        });
        mRequest.fetchWXData(getIntent().getExtras().getString("code"));
    }


    /**
     * Copies each field of the server's prepay data into a WeChat PayReq and sends it through the
     * registered API; sendReq only starts the payment, and nothing in this method waits for or
     * reads its result.
     */
    public void payWeiXinBao(WeixPayResp.msg data) {

        PayReq req = new PayReq();
        req.appId = data.getAppid();
        req.partnerId = data.getPartnerid();
        req.prepayId = data.getPrepayid();
        req.nonceStr = data.getNoncestr();
        req.timeStamp = data.getTimestamp();
        req.packageValue = data.getPackages();
        req.sign = data.getSign();
        api.sendReq(req);
    }

    public void payZhiFuBao(final String orderInfo) {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result map
        // goes back to the main thread through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.e("resultInfo", resultInfo + "");
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The result screen gets the price and type 0, which it shows as Alipay,
                        // and is started with request code 10001 so its answer reaches
                        // onActivityResult.
                        Bundle bundle = new Bundle();
                        bundle.putString("salePrice", getIntent().getExtras().getString("salePrice"));
                        bundle.putInt("type", 0);
                        launchActivityByCode(PayOverActivity.class, bundle, 10001);

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // Other codes only show a toast and leave this screen open for another
                        // attempt: 6001 shows payment cancelled, 6002 a network error, 5000 a
                        // repeated request, and anything else payment failed.
                        Toast.makeText(PayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        Toast.makeText(PayActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "5000")) {
                        Toast.makeText(PayActivity.this, "重复请求", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 10001 closes this screen; the result is passed on so
        // the caller also sees success.
        if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Sends the order code from the intent extras through UpdatePayOverRequest; both callbacks
     * leave the response unused.
     */
    public void updatePayOverRequest() {
        UpdatePayOverRequest mRequest = new UpdatePayOverRequest(this, new HttpEventListener<CommResp>() {

            @Override
            public void onRequestFinish(CommResp commResp) {

            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {

            }
        });
        mRequest.fetchData(getIntent().getExtras().getString("code"));

    }

    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;

    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pay_reach");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any "pay_reach" broadcast, whatever its extras, is treated as a finished
                // payment.
                PayActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 注销广播
     */
    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }
}
