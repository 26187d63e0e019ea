/*
 * Pays an order, described by the "json" intent extra, through whichever channel row the user
 * selected. Pressing pay sends that JSON to the server with the user's IP, user id, company id and
 * office id. Row 0 takes the Alipay route: the returned order string is paid on a background
 * thread, and the result comes back through mHandler on the main thread. Row 1 hands server-signed
 * fields to WeChat through IWXAPI. Either route closes the screen with RESULT_OK: Alipay after
 * PayOverActivity returns RESULT_OK for request 10001, WeChat when a "pay_reach" local broadcast
 * arrives.
 */
package cn.com.jalmebex.ui.pay;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.jalmebex.PayUtils.PayResult;
import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.AliPayRequest;
import cn.com.jalmebex.request.WeixPayRequest;
import cn.com.jalmebex.request.resp.AliPayResp;
import cn.com.jalmebex.request.resp.WeixPayResp;
import cn.com.jalmebex.utils.DeveicUtils;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class PayProWebActivity extends TitleBaseActivity {
    /**
     * Value of Message.what that marks an Alipay result posted from the pay thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Button mBtnPay;
    private ListView mListView;
    private PayProWebAdapter mPayProAdapter;
    /**
     * Row the user selected; 0 starts Alipay and 1 starts WeChat when pay is pressed, and any
     * other position does nothing. It starts at 0, so Alipay is chosen until another row is
     * tapped.
     */
    public int selectIndex = 0;
    private IWXAPI api;
    /**
     * Order JSON from the intent; it is sent to the server unchanged and read again for its
     * "amount" field after a successful Alipay payment.
     */
    private String json = "";
    private LinearLayout llPayContent;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2 in payZhiFuBao.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.e("resultInfo", "" + resultInfo);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Bundle bundle = new Bundle();
                        // The amount paid is the one the json extra carries to the server.
                        bundle.putString("salePrice", JsonParser.parseString(json).getAsJsonObject().get("amount").getAsString());
                        bundle.putInt("type", 0);
                        // Request code 10001 is matched in onActivityResult, which closes this
                        // screen when the result is RESULT_OK.
                        launchActivityByCode(PayOverActivity.class, bundle, 10001);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(getApplicationContext(), "支付取消", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "5000")) {
                            Toast.makeText(getApplicationContext(), "重复请求", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat API object is set up before anything else so that payWeiXinBao can send
        // requests later.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_pay);
        // The extra is read before the listeners exist, so json is set by the time pay can be
        // pressed.
        json = getIntent().getExtras().getString("json");
        initView();
        iniListener();
        // Registration here is paired with unregistration in onDestroy.
        registerBroadcastReceiver();
    }

    @Override
    protected void initView() {
        setHeaderTitle("订单支付");
        llPayContent = findViewById(R.id.llPayContent);
        mBtnPay = findViewById(R.id.btn_pay);
        mListView = findViewById(R.id.list_view);
        llPayContent.setVisibility(View.GONE);
        mPayProAdapter = new PayProWebAdapter(this);
        mListView.setAdapter(mPayProAdapter);
    }

    protected void iniListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position first so that the redraw triggered by notifyDataSetChanged
                // reflects the new choice.
                selectIndex = position;
                mPayProAdapter.notifyDataSetChanged();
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
        // TreeMap keeps the parameters in key order: companyId, json, officeId, userId, userIp.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("userIp", DeveicUtils.getIPAddress(this));
        map.put("userId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getId());
        map.put("json", json);
        map.put("companyId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getCompanyId());
        map.put("officeId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getOfficeId());
        // The dialog is shown before the request, and both callbacks dismiss it before doing
        // anything else.
        showDLG();
        AliPayRequest mRequest = new AliPayRequest(this, new HttpEventListener<AliPayResp>() {
            @Override
            public void onRequestFinish(AliPayResp resp) {
                disMissDLG();
                // The single object in the response is the Alipay order string that PayTask
                // consumes.
                payZhiFuBao(resp.getSingleObject());
            }

            @Override
            public void onResponseError(int code, String message) {
                disMissDLG();
                showHttpResponseError(code, message);
            }
        });
        mRequest.fetchZFBFreeData(map);
    }

    public void fetchWeiXinData() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("userIp", DeveicUtils.getIPAddress(this));
        map.put("userId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getId());
        map.put("json", json);
        map.put("companyId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getCompanyId());
        map.put("officeId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getOfficeId());
        showDLG();
        WeixPayRequest mRequest = new WeixPayRequest(this, new HttpEventListener<WeixPayResp>() {
            @Override
            public void onRequestFinish(WeixPayResp resp) {
                disMissDLG();
                // The msg object carries the signed fields that are copied into the WeChat PayReq.
                payWeiXinBao(resp.getMsg());
            }

            @Override
            public void onResponseError(int code, String message) {
                disMissDLG();
                showHttpResponseError(code, message);
            }
        });
        mRequest.fetchWXFreeData(map);
    }

    /**
     * Copies each signed field into a PayReq and hands it to WeChat. This method does not wait for
     * an outcome; the screen closes only when the pay_reach broadcast is received.
     */
    public void payWeiXinBao(WeixPayResp.msg data) {
        final PayReq req = new PayReq();
        req.appId = data.getAppid();
        req.partnerId = data.getPartnerid();
        req.prepayId = data.getPrepayid();
        req.nonceStr = data.getNoncestr();
        req.timeStamp = data.getTimestamp();
        req.packageValue = data.getPackages();
        req.sign = data.getSign();
        api.sendReq(req);
    }

    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread, and its result map
     * is handed back to the main thread.
     */
    public void payZhiFuBao(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayProWebActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result is not used on this thread; it is posted to mHandler, which
                // interprets it on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        //必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from PayOverActivity under code 10001 closes this screen, and it
        // passes RESULT_OK up to the caller.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 减法运算
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public Double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.subtract(b2).doubleValue();
    }

    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // A LocalBroadcastManager delivers only intents sent inside this app's process.
        intentFilter.addAction("pay_reach");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sets the same RESULT_OK as the Alipay route, so the caller sees one outcome
                // whichever channel was used.
                PayProWebActivity.this.setResult(RESULT_OK);
                finish();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so a late pay_reach broadcast cannot
        // reach a destroyed activity.
        unregisterBroadcastReceiver();
    }
}
