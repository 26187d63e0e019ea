/*
 * Shows the amount due for a fee, lets the user pick Alipay (row 0) or WeChat Pay (row 1) from a
 * list, and runs the chosen payment. A tap on the pay button builds a sorted parameter map and
 * posts it to the server. The map draws on the launching Intent's extras, the saved user record
 * and the fee data. The reply carries either an Alipay order string or WeChat prepay fields.
 * Alipay runs on a worker thread and reports back through mHandler on the main thread, opening
 * PayOverActivity on success. The screen closes with RESULT_OK when PayOverActivity returns OK for
 * request 10001 or when a local "pay_reach" broadcast arrives.
 */
package cn.com.jalmebex.ui.property.pay;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.jalmebex.PayUtils.PayResult;
import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.AliPayRequest;
import cn.com.jalmebex.request.WeixPayRequest;
import cn.com.jalmebex.request.resp.AliPayResp;
import cn.com.jalmebex.request.resp.CastFeeResp;
import cn.com.jalmebex.request.resp.FeeResp;
import cn.com.jalmebex.request.resp.WeixPayResp;
import cn.com.jalmebex.ui.pay.PayOverActivity;
import cn.com.jalmebex.utils.DeveicUtils;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class PayProActivity extends TitleBaseActivity {

    private PayProAdapter mPayProAdapter;

    private ListView mListView;

    private Button mBtnPay;

    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Position of the chosen payment row: 0 runs Alipay and 1 runs WeChat Pay, and any other
     * position makes the pay button do nothing. It starts at 0, so Alipay is chosen until the user
     * taps another row.
     */
    public int selectIndex = 0;

    /**
     * Fee data from the "dataTal" extra. Its amount is shown as the price, sent as "amount" and
     * used to work out prePayment.
     */
    private CastFeeResp.DataBean castFeeData = null;
    /**
     * Arrears data from the "data" extra. Its isArrears flag and amount decide prePayment and fill
     * the "arrears" parameter.
     */
    private FeeResp respData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // payWeiXinBao sends through this object, so it is created first, before any view or
        // listener is set up.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_pay);
        // The launching Intent must carry both extras. initView reads castFeeData straight away,
        // so a missing "dataTal" fails during start-up.
        castFeeData = (CastFeeResp.DataBean) getIntent().getExtras().getSerializable("dataTal");
        respData = (FeeResp) getIntent().getExtras().getSerializable("data");
        initView();
        iniListener();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        registerBroadcastReceiver();
    }

    @Override
    protected void initView() {
        setHeaderTitle("订单支付");
        TextView mTvPrice = findViewById(R.id.tv_price);
        mBtnPay = findViewById(R.id.btn_pay);
        mListView = findViewById(R.id.list_view);
        // The amount string is shown as sent, after a yen sign; for example "120.50" shows as
        // "￥120.50".
        mTvPrice.setText("￥" + castFeeData.getAmount());
        mPayProAdapter = new PayProAdapter(this);
        mListView.setAdapter(mPayProAdapter);
    }

    protected void iniListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIndex = position;
                // Redraws the rows so the list reflects the new selectIndex.
                mPayProAdapter.notifyDataSetChanged();
            }
        });
        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay button reads selectIndex only at tap time, so the last row tapped
                // decides which request is sent.
                if (selectIndex == 0) {
                    fetchZhiFuBaoData();
                } else if (selectIndex == 1) {
                    fetchWeiXinData();
                }
            }
        });
    }

    public void fetchZhiFuBaoData() {
        // TreeMap keeps the parameters sorted by key, so they come out in alphabetical order
        // whatever order they are put in.
        TreeMap<String, String> map = new TreeMap<>();

        map.put("amount", castFeeData.getAmount());//费用总价
        // When isArrears is "1" (in any letter case), the arrears amount is taken off the total
        // before being sent as prePayment. For example, amount "120.50" and arrears "20.30" give
        // sub(120.5, 20.3) = 100.2, sent as "100.2". Otherwise prePayment equals the total. A null
        // flag, or an amount that does not parse as a number, throws here.
        if (respData.getIsArrears().equalsIgnoreCase("1")) {
            map.put("prePayment", sub(Double.parseDouble(castFeeData.getAmount()), Double.parseDouble(respData.getAmount())) + "");
        } else {
            map.put("prePayment", castFeeData.getAmount());
        }
        map.put("amount", castFeeData.getAmount());
        // User id, company id and office id all come from the saved user record, which is read
        // again for each key.
        map.put("userIp", DeveicUtils.getIPAddress(this));//用户ip
        map.put("userId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getId());//登录人
        map.put("arrears", respData.getAmount());//欠缴费用
        // getString returns null for a missing extra, and that null is put into the map as the
        // value.
        map.put("startTime", getIntent().getExtras().getString("startTime"));//开始时间
        map.put("endTime", getIntent().getExtras().getString("endTime"));//终止时间
        map.put("houseId", getIntent().getExtras().getString("houseId"));//房间id
        map.put("houseName", getIntent().getExtras().getString("houseName"));//房间名字

        map.put("companyId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getCompanyId());//公司id
        map.put("officeId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getOfficeId());//小区id

        // The progress dialog opened here is closed in both callbacks, on success and on error.
        showDLG();
        AliPayRequest mRequest = new AliPayRequest(this, new HttpEventListener<AliPayResp>() {
            @Override
            public void onRequestFinish(AliPayResp resp) {
                disMissDLG();
                // The reply's single object is the order string, handed straight to the Alipay
                // SDK.
                payZhiFuBao(resp.getSingleObject());
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                disMissDLG();
                showHttpResponseError(errorCode, message);
            }
        });
        mRequest.fetchZFBFreeData(map);
    }

    private IWXAPI api;

    /**
     * Builds the same parameters, with the same prePayment rule, as fetchZhiFuBaoData, but posts
     * them through the WeChat request. The reply's msg holds the prepay fields.
     */
    public void fetchWeiXinData() {
        TreeMap<String, String> map = new TreeMap<>();

        map.put("amount", castFeeData.getAmount());//费用总价
        if (respData.getIsArrears().equalsIgnoreCase("1")) {
            map.put("prePayment", sub(Double.parseDouble(castFeeData.getAmount()), Double.parseDouble(respData.getAmount())) + "");
        } else {
            map.put("prePayment", castFeeData.getAmount());
        }
        map.put("amount", castFeeData.getAmount());
        map.put("userIp", DeveicUtils.getIPAddress(this));//用户ip
        map.put("userId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getId());//登录人
        map.put("arrears", respData.getAmount());//欠缴费用
        map.put("startTime", getIntent().getExtras().getString("startTime"));//开始时间
        map.put("endTime", getIntent().getExtras().getString("endTime"));//终止时间
        map.put("houseId", getIntent().getExtras().getString("houseId"));//房间id
        map.put("houseName", getIntent().getExtras().getString("houseName"));//房间名字

        map.put("companyId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getCompanyId());//公司id
        map.put("officeId", LocalSaveUtils.fetchUserInfo(this).getSingleObject().getOfficeId());//小区id

        showDLG();
        WeixPayRequest mRequest = new WeixPayRequest(this, new HttpEventListener<WeixPayResp>() {
            @Override
            public void onRequestFinish(WeixPayResp resp) {
                disMissDLG();
                payWeiXinBao(resp.getMsg());
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                disMissDLG();
                showHttpResponseError(errorCode, message);
            }
        });
        mRequest.fetchWXFreeData(map);
    }

    /**
     * Copies the server's prepay fields one for one into a WeChat PayReq and hands it to the
     * WeChat app through api. No result is read here.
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



    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map goes
     * back to the main thread as an SDK_PAY_FLAG message for mHandler.
     */
    public void payZhiFuBao(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayProActivity.this);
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


    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功

                    Log.e("resultInfo", resultInfo + "");
                    // Status "9000" opens PayOverActivity for request 10001, passing the total as
                    // "salePrice" and type 0. "6001", "6002" and "5000" each get their own toast,
                    // and any other status gets a generic failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Bundle bundle = new Bundle();
                        bundle.putString("salePrice", castFeeData.getAmount());
                        bundle.putInt("type", 0);
                        launchActivityByCode(PayOverActivity.class, bundle, 10001);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(getApplicationContext(), "支付取消", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "5000")) {
                            Toast.makeText(getApplicationContext(), "重复请求", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 10001, the one started after an Alipay success, closes
        // this screen, passing RESULT_OK on to its own caller.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Converting each double through its toString avoids binary rounding in the subtraction: 0.3 -
     * 0.1 as doubles gives 0.19999999999999998, while sub(0.3, 0.1) returns 0.2. Both arguments
     * must be non-null.
     */
    public Double sub(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.subtract(b2).doubleValue();//减法
    }


    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // Any local broadcast with action "pay_reach" closes the screen with RESULT_OK. It is the
        // only close path here that does not go through PayOverActivity.
        intentFilter.addAction("pay_reach");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PayProActivity.this.setResult(RESULT_OK);
                finish();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        // broadcastManager and broadcastReceiver are set in registerBroadcastReceiver, so that
        // must have run in onCreate before this is called.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }
}
