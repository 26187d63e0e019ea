/*
 * Shows a product's detail web page with a price line and a buy button, and lets the page talk
 * back to Java through two bridges. Through the object registered as "uoozi", the page sends a new
 * quantity and price; through the DWebView bridge, it asks for a date-time picker and gets the
 * chosen value back. stringCount and stringPrice are shared: the page writes them, and the order
 * step reads them. Pressing buy checks sign-in, picks the user's bound address (asking only when
 * there are several), creates the order, and then opens the payment screen with the returned code.
 * Requests for a plugin script are answered from the app's assets.
 */
package cn.com.jalmebex.ui.service.fra;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseFragment;
import cn.com.jalmebex.request.CreateOrderRequest;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.request.resp.WaresResp;
import cn.com.jalmebex.ui.pay.PayActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class WaresFragment extends TitleBaseFragment {

    private DWebView mWebView;

    private Button mBtnBuy;
    private TextView mTvPrice;

    private QMUIProgressBar bar;
    private LinearLayout mLlButtom;
    /**
     * Sent as the quantity when the order is created; it stays "1" unless the page calls
     * changCount.
     */
    private String stringCount = "1";
    /**
     * Set from the intent in initViews, then replaced by each changCount call; passed to the
     * payment screen.
     */
    private String stringPrice = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wares;
    }


    @Override
    protected void initViews(View view) {
        getTitleHeaderBar().setVisibility(View.GONE);
        getvLine().setVisibility(View.GONE);
        bar = view.findViewById(R.id.myProgressBar);
        mWebView = view.findViewById(R.id.web_view);
        mTvPrice = view.findViewById(R.id.tv_price);
        mBtnBuy = view.findViewById(R.id.btn_buy);

        mLlButtom = view.findViewById(R.id.ll_buttom);

        // The intent must carry extras, and "salePrice" is read from them once for the field and
        // again for the label below.
        stringPrice = getActivity().getIntent().getExtras().getString("salePrice");
        // Hidden until the page reports 100 percent progress, so buying is only possible after the
        // page has loaded.
        mLlButtom.setVisibility(View.GONE);

        mTvPrice.setText(Html.fromHtml("<font color=\"#000\">价格：</font><font color=\"#FC0A24\">￥" + getActivity().getIntent().getExtras().getString("salePrice") + "</font>"));

        mWebView.getSettings().setJavaScriptEnabled(true);
        // JsApi methods reach the page through the DWebView bridge, separately from the plain
        // object registered under "uoozi" just below.
        mWebView.setJavascriptInterface(new JsApi());

        // 使用宽视口
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.addJavascriptInterface(new ShareJavaScriptFunction(), "uoozi");
        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Each of the two intercept overloads checks the SDK level, so on any device only one
            // of them serves the local script: this one below Lollipop, the request-based one from
            // Lollipop up.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = null;
                //版本适配
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    response = loadLocalJs(url);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, url);

            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                WebResourceResponse response = null;
                //版本适配
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    response = loadLocalJs(request.getUrl().toString());
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the progress bar is removed and the buy bar is shown; any lower value
                // re-shows the bar if it was hidden and updates it.
                if (newProgress == 100) {
                    //加载完成
                    bar.setVisibility(View.GONE);
                    mLlButtom.setVisibility(View.VISIBLE);
                } else {
                    //加载中
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        // The detail page is chosen by the "id" extra, the same id later sent with the order.
        mWebView.loadUrl("https://backend.example/a/life/shopLifeService/getShopLifeDetail.ws?id=" + getActivity().getIntent().getExtras().getString("id"));

        mBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users only get a warning; no address or order step runs.
                if (LocalSaveUtils.isSiginIn(getActivity())) {
                    sendData();
                } else {
                    toastWarning("请先登录");
                }
            }
        });
    }


    /**
     * 加载自定义的js插件
     * detailsplugin.js 为拦截的js名称
     */
    private WebResourceResponse loadLocalJs(String url) {
        // The match is a substring test, so a URL such as ".../static/detailsplugin.js?v=2" is
        // also served from the asset "js/detailsplugin.js"; null lets the WebView fetch anything
        // else normally.
        if (url.contains("detailsplugin.js")) {
            return loadJs("detailsplugin.js");
        }
        return null;
    }

    private WebResourceResponse loadJs(String name) {
        InputStream inputStream = null;
        try {
            // If the asset cannot be opened, the trace is printed and inputStream stays null, and
            // that null stream is still wrapped in the returned response.
            inputStream = getActivity().getApplicationContext().getAssets().open("js/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new WebResourceResponse("text/javascript", "utf-8", inputStream);
    }

    class JsApi {
        @JavascriptInterface
        void portal_product_parameter(JSONObject paramJsonObject) throws JSONException {

        }

        @JavascriptInterface
        void changeTimes(JSONObject paramJsonObject, CompletionHandler handler) throws JSONException {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectTime(handler);
                }
            });
        }
    }

    /**
     * Opens a year-month-day-hour-minute picker limited to five years either way; on confirm, the
     * date is formatted and handed back to the page through the handler.
     */
    public void selectTime(final CompletionHandler handler) {

        DatePickDialog dialog = new DatePickDialog(getActivity());
//设置上下年分限制
        dialog.setYearLimt(5);
//设置标题
        dialog.setTitle("选择时间");
//设置类型
        dialog.setType(DateType.TYPE_YMDHM);
//设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
//设置选择回调
        dialog.setOnChangeLisener(null);
//设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // The page receives a text value such as "… 21:05": 24-hour clock, zero-padded
                // fields.
                handler.complete(dateToString(date));
            }
        });
        dialog.show();

    }

    /**
     * 将时间对象转换成字符串
     *
     * @param date 需要转换的时间对象
     * @return 转换后的标准时间字符串
     */
    public static String dateToString(Date date) {
        // A new formatter is built for each call in the device's default time zone; for example,
        // 9:05 pm gives "21:05" as the time part.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Branches on how many communities the stored login has bound: none shows a warning, exactly
     * one is used directly, and two or more open a choice dialog. The stored login info is used
     * without a null check.
     */
    public void sendData() {
        LoginResp resp = LocalSaveUtils.fetchUserInfo(getActivity());
        if (resp.getSingleObject().getSysCommunityVoListBean().size() == 0) {
            toastWarning("您没有绑定的小区");
        } else if (resp.getSingleObject().getSysCommunityVoListBean().size() == 1) {
            String communityId = resp.getSingleObject().getSysCommunityVoListBean().get(0).getCommunityId();
            String buildingId = resp.getSingleObject().getSysCommunityVoListBean().get(0).getBuildingId();
            String unitId = resp.getSingleObject().getSysCommunityVoListBean().get(0).getUnitId();
            String roomId = resp.getSingleObject().getSysCommunityVoListBean().get(0).getRoomId();
            // The combined name is what fetchData sends as the receive address.
            String combinationName = resp.getSingleObject().getSysCommunityVoListBean().get(0).getCombinationName();
            fetchData(communityId, buildingId, unitId, roomId, combinationName);

        } else {
            showGXBottomSheetList(resp.getSingleObject().getSysCommunityVoListBean());
        }
    }

    private void showGXBottomSheetList(final List<LoginResp.singleObject.sysCommunityVoListBean> dataList) {
        // Labels are filled in list order, so the dialog's "which" index maps straight back to
        // dataList.
        String[] items = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            items[i] = dataList.get(i).getCombinationName();
        }
        QMUIDialog.CheckableDialogBuilder builder = new QMUIDialog.CheckableDialogBuilder(getActivity());
        builder.setTitle("请选择地址");
        // With -1, no entry starts checked.
        builder.setCheckedIndex(-1);
        builder.addItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String communityId = dataList.get(which).getCommunityId();
                String buildingId = dataList.get(which).getBuildingId();
                String unitId = dataList.get(which).getUnitId();
                String roomId = dataList.get(which).getRoomId();
                String combinationName = dataList.get(which).getCombinationName();
                fetchData(communityId, buildingId, unitId, roomId, combinationName);
            }
        });
        builder.show();
    }

    /**
     * Shows the progress dialog, then creates the order for the product "id" with the current
     * quantity and the chosen address. Both callbacks dismiss the dialog. On success, the
     * response's single object becomes the "code" extra for PayActivity.
     */
    public void fetchData(String communityId, String buildingId, String unitId, String roomId, String receiveAddress) {
        showDLG();
        CreateOrderRequest mRequest = new CreateOrderRequest(getActivity(), new HttpEventListener<WaresResp>() {
            @Override
            public void onRequestFinish(WaresResp resp) {
                disMissDLG();
                Bundle bundle = new Bundle();
                bundle.putString("code", resp.getSingleObject());
                // This is the page's latest price if changCount ran, otherwise the intent's
                // "salePrice".
                bundle.putString("salePrice", stringPrice);
                bundle.putString("productName", getActivity().getIntent().getStringExtra("productName"));
                launchActivity(PayActivity.class, bundle);
            }

            @Override
            public void onResponseError(int code, String message) {
                disMissDLG();
                showHttpResponseError(code, message);
            }
        });
        mRequest.fetchData(getActivity().getIntent().getStringExtra("id"), stringCount, communityId, buildingId, unitId, roomId, receiveAddress);
    }


    /**
     * Registered as "uoozi", so the page calls uoozi.changCount(count, price).
     */
    private final class ShareJavaScriptFunction {
        @JavascriptInterface
        public void changCount(String count, String price) {
            // The fields are written on the bridge thread and read later on the main thread when
            // ordering; only the label update is posted.
            stringPrice = price;
            stringCount = count;
            // The page calls this on the web view's bridge thread; the view is set on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvPrice.setText(Html.fromHtml("<font color=\"#000\">价格：</font><font color=\"#FC0A24\">￥" + price + "</font>"));
                }
            });
        }
    }
}
