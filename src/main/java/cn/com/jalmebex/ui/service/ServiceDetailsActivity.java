/*
 * Shows a service's detail page in a DWebView, with a price bar and a buy button under it. The
 * page is loaded by the "id" extra. While it loads, a progress bar is shown, and the bottom bar
 * appears only when progress reaches 100. Requests whose URL contains detailsplugin.js are
 * answered from the app's assets instead of the network. The page can change stringCount through
 * the "uoozi" interface, and selectTime also writes a picked time into it. Buy reads the saved
 * login info, picks a bound community (directly if there is one, through a dialog if there are
 * several), and fetchData sends CreateOrderRequest with stringCount, then closes the screen on
 * success.
 */
package cn.com.jalmebex.ui.service;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.CreateOrderRequest;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.request.resp.WaresResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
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

public class ServiceDetailsActivity extends TitleBaseActivity {


    private com.qmuiteam.qmui.widget.QMUIProgressBar bar;
    private DWebView mWebView;
    private TextView mTvPrice;
    private Button mBtnBuy;
    private LinearLayout mLlButtom;
    /**
     * Sent with the order in fetchData. It starts at "1" and is overwritten by changCount from the
     * page or by a time picked in selectTime; the last write wins.
     */
    private String stringCount = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_details_web);
        initView();
    }

    /*初始化各种控件*/
    @Override
    protected void initView() {
        setHeaderTitle("详情");
        bar = findViewById(R.id.myProgressBar);
        mWebView = findViewById(R.id.web_view);
        mTvPrice = findViewById(R.id.tv_price);
        mBtnBuy = findViewById(R.id.btn_buy);
        mLlButtom = findViewById(R.id.ll_buttom);
        // Kept hidden until the page reports full progress, so the buy button can't be tapped
        // before the details are shown.
        mLlButtom.setVisibility(View.GONE);
        // Renders "价格：" in black and the "salePrice" extra in red inside one TextView.
        mTvPrice.setText(Html.fromHtml("<font color=\"#000\">价格："+"</font>" + "<font color=\"#FC0A24\">" +
                getIntent().getExtras().getString("salePrice") + "</font>"));


        //启用JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registers JsApi with the dsbridge bridge of DWebView. This is separate from the plain
        // addJavascriptInterface object below.
        mWebView.setJavascriptInterface(new JsApi());
        mWebView.getSettings().setUseWideViewPort(true);
        // Exposes ShareJavaScriptFunction to page scripts as the global object "uoozi", so the
        // page can call uoozi.changCount(...).
        mWebView.addJavascriptInterface(new ShareJavaScriptFunction(),"uoozi");
        mWebView.setWebViewClient(new WebViewClient()
                {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                    {
                        // Returns the default result, so the WebView keeps handling navigation
                        // itself.
                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    public boolean shouldOverrideUrlLoading(WebView webView, String url)
                    {
                        return super.shouldOverrideUrlLoading(webView, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        super.onPageFinished(view, url);
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
                    {
                        // Below Lollipop only this string overload is called. On newer systems the
                        // default request overload forwards here too, so the version check keeps
                        // the asset lookup from running twice.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        {
                            WebResourceResponse webResourceResponse = loadLocalJs(url);
                            if (webResourceResponse != null)
                                return webResourceResponse;
                        }
                        return super.shouldInterceptRequest(view, url);
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
                    {
                        // On Lollipop and later this overload does the asset lookup. When it
                        // returns null, the super call falls through to the string overload, which
                        // skips the lookup because of its version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            WebResourceResponse webResourceResponse = loadLocalJs(request.getUrl().toString());
                            if (webResourceResponse != null)
                                return webResourceResponse;
                        }
                        return super.shouldInterceptRequest(view, request);
                    }
                }
        );
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page is done: the progress bar is hidden and the buy bar is revealed.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                    mLlButtom.setVisibility(View.VISIBLE);
                } else {
                    // Shows the bar again if a later navigation starts after an earlier load had
                    // finished and hidden it.
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        // Same server detail path as in ServiceContentActivity's share links, with the "id" extra
        // as the query value.
        mWebView.loadUrl("https://shop.example/a/life/shopLifeService/getShopLifeDetail.ws?id="+getIntent().getExtras().getString("id"));
        mBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
    }

    /* 页面请求detailsplugin.js时改用assets里的本地文件 */
    private WebResourceResponse loadLocalJs(String url)
        {
            WebResourceResponse response = null;
            // Matches by substring, so any path or query string containing the name is served
            // locally. For example, ".../static/detailsplugin.js?v=2" is answered from
            // assets/js/detailsplugin.js.
            if (url.contains("detailsplugin.js"))
            {
                Log.d("TAG",url);
                response = loadJs("detailsplugin.js");
            }
            return response;
        }

    private WebResourceResponse loadJs(String assetsJsFileName)
    {
        InputStream responseInputStream = null;
        try
        {
            // The asset file is looked up under the assets folder's js/ directory.
            responseInputStream = this.getApplicationContext().getAssets().open("js/" + assetsJsFileName);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        final String mimeType = "text/javascript";
        final String encoding = "utf-8";
        // The asset stream is wrapped as UTF-8 JavaScript, so the WebView runs it as if it had
        // come from the server.
        return new WebResourceResponse(mimeType, encoding, responseInputStream);
    }

    /**
     * Opens a year-month-day-hour-minute picker limited by setYearLimt(5). On confirm, the picked
     * time is formatted once for stringCount and once for the handler, which completes the pending
     * bridge call with that string.
     */
    public void selectTime(final CompletionHandler<String> handler)
    {
        DatePickDialog dialog = new DatePickDialog(ServiceDetailsActivity.this);
        dialog.setYearLimt(5);
        dialog.setTitle("选择时间");
        dialog.setType(DateType.TYPE_YMDHM);
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                stringCount=dateToString(date);
                handler.complete(dateToString(date));
            }
        });
        dialog.show();

    }
    class JsApi
    {
        @JavascriptInterface
        void portal_product_parameter(JSONObject paramJsonObject) throws JSONException
        {
        }

        @JavascriptInterface
        void changeTimes(JSONObject paramJsonObject, CompletionHandler<String> handler) throws JSONException
        {
        }


    }

    /*dateToString()定义一个函数
     * Date类型转为String类型，格式为yyyy-MM-dd HH:mm
     * date Date类型的时间
    * */
    public static String dateToString(Date date) {
        // A new SimpleDateFormat is made on each call, because that class is not thread-safe and a
        // shared instance could mix up concurrent calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }


    /*点击购买后按绑定的小区下单*/
    public void sendData() {
        // Branches on how many communities are bound to the saved user: none shows a warning,
        // exactly one orders for it directly, and more than one opens a chooser.
        LoginResp resp = LocalSaveUtils.fetchUserInfo(ServiceDetailsActivity.this);
        if (resp.getSingleObject().getSysCommunityVoListBean().size() == 0) {
            toastWarning("您没有绑定的小区");
        }else  if (resp.getSingleObject().getSysCommunityVoListBean().size() == 1){
            LoginResp.singleObject.sysCommunityVoListBean data=resp.getSingleObject().getSysCommunityVoListBean().get(0);
            fetchData(data.getCommunityId(),data.getBuildingId(),data.getUnitId(),data.getRoomId(),data.getCombinationName());
        }else { showGXBottomSheetList(resp.getSingleObject().getSysCommunityVoListBean());}

    }
    /**
     * Item labels are built in list order, so the clicked index "which" maps straight back to
     * dataList. setCheckedIndex(-1) starts the dialog with no item checked.
     */
    private void  showGXBottomSheetList( final  List<LoginResp.singleObject.sysCommunityVoListBean> dataList){
        String[] items = new String[dataList.size()];
        for(int i = 0; i < dataList.size();i++){
            items[i] =dataList.get(i).getCombinationName();
        }
        new QMUIDialog.CheckableDialogBuilder(this)
                .setCheckedIndex(-1)
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginResp.singleObject.sysCommunityVoListBean data=dataList.get(which);
                        // The combination name shown in the chooser is also passed as the receive
                        // address.
                        fetchData(data.getCommunityId(),data.getBuildingId(),data.getUnitId(),data.getRoomId(),data.getCombinationName());
                    }
                })
                .show();
    }

    private final class ShareJavaScriptFunction {
        @JavascriptInterface
        public void changCount(String count) {
            stringCount = count;
        }
    }

    /* 请求数据*/
    public void fetchData(String communityId,String buildingId,String unitId,String roomId,String receiveAddress) {
        // The loading dialog is dismissed in both callbacks, whether the request succeeds or
        // fails.
        showDLG();
        CreateOrderRequest mRequest
                = new CreateOrderRequest(this, new HttpEventListener<WaresResp>() {
            @Override
            public void onRequestFinish(WaresResp resp) {
                disMissDLG();
                toastSuccess(resp.getMessage());
                // The screen closes only on success. On error it stays open, so the user can
                // retry.
                finish();
            }

            @Override
            public void onResponseError(int code, String msg) {
                disMissDLG();
                showHttpResponseError(code, msg);
            }
        });
        // The service id comes from the same "id" extra that was used to load the page.
        mRequest.fetchData(getIntent().getStringExtra("id"),stringCount,communityId,buildingId,unitId,roomId,receiveAddress);
    }

}
