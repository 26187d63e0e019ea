/*
 * Shows the first item of one order, with its price and delivery address, and lets the user rate
 * it once. onCreate reads the order bean from the extras and fills the views. It then asks the
 * server whether that item already has an evaluation: if it has, the text is shown read-only; if
 * not, the input and the save button appear. Saving sends the order code, the first item's service
 * id and the typed text, then returns RESULT_OK and closes. The data field must be set before
 * initView and getData run, because both read it.
 */
package cn.com.jalmebex.ui.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.MobileGetOrderRequest;
import cn.com.jalmebex.request.MobileSaveDinDanRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.request.resp.MobileGetOrderResp;
import cn.com.jalmebex.request.resp.OrderListResp;
import cn.elviren.lib.app.http.HttpEventListener;

import com.bumptech.glide.Glide;

public class AddEvaluateActivity extends TitleBaseActivity {

    private ImageView mIvImg;
    private TextView mTvType;
    private TextView mTvMoney;
    private TextView mTvContent;
    private EditText mEtContent;
    /**
     * The order passed in under the key data; only its first item is used on this screen.
     */
    OrderListResp.DataBean data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_evaluate);
        data = (OrderListResp.DataBean) getIntent().getExtras().getSerializable("data");
        initView();
        getData();
    }

    @Override
    protected void initView() {
        setHeaderTitle("评价");
        mIvImg = findViewById(R.id.iv_img);
        mTvType = findViewById(R.id.tv_type);
        mTvMoney = findViewById(R.id.tv_money);
        mTvContent = findViewById(R.id.tv_content);
        mEtContent = findViewById(R.id.et_content);
        // The name and picture are set only when the order has items. A picture is loaded only
        // when its path is not empty, with the path appended to a fixed host prefix.
        if (data.getShopOrderItemVos().size() > 0) {
            mTvType.setText(data.getShopOrderItemVos().get(0).getName());
            if (!TextUtils.isEmpty(data.getShopOrderItemVos().get(0).getPic()))
                Glide.with(this).load("http://images.example/" + data.getShopOrderItemVos().get(0).getPic())
                    .into(mIvImg);// 加载图片
        }
        mTvMoney.setText("￥" + data.getShopOrderItemVos().get(0).getSalePrice());
        mTvContent.setText(data.getReceiveAddress());
        // The input and the save button start hidden; getData shows them once the server says
        // whether an evaluation exists.
        mEtContent.setVisibility(View.GONE);
        findViewById(R.id.btn_save).setVisibility(View.GONE);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only shows a warning, and no request is sent.
                if (TextUtils.isEmpty(mEtContent.getText())) {
                    toastWarning("请输入评价内容");
                } else {
                    fetchData();
                }
            }
        });
    }

    /**
     * Submits the evaluation; on success the caller gets RESULT_OK, which OrderActivity uses to
     * reload its list from page 1.
     */
    public void fetchData() {
        showDLG();
        MobileSaveDinDanRequest mRequest = new MobileSaveDinDanRequest(this, new HttpEventListener<CommResp>() {
            @Override
            public void onRequestFinish(CommResp commResp) {
                disMissDLG();
                toastSuccess(commResp.getMessage());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                showHttpResponseError(errorCode, errorMessage);
            }
        });
        // The arguments are the order code, the first item's service id and the typed text, in
        // that order.
        mRequest.fetchData(data.getCode(), data.getShopOrderItemVos().get(0).getShopLifeServiceId(),
            mEtContent.getText().toString());
    }


    public void getData() {
        showDLG();
        MobileGetOrderRequest mRequest = new MobileGetOrderRequest(this, new HttpEventListener<MobileGetOrderResp>() {
            @Override
            public void onRequestFinish(MobileGetOrderResp resp) {
                disMissDLG();
                // Non-null content means an evaluation already exists, so it is shown in a
                // disabled field and the save button stays hidden. Otherwise an empty, editable
                // field and the save button appear.
                if (resp.getSingleObject() != null && resp.getSingleObject().getContent() != null) {
                    mEtContent.setVisibility(View.VISIBLE);
                    mEtContent.setEnabled(false);
                    mEtContent.setText(resp.getSingleObject().getContent());
                } else {
                    mEtContent.setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                // On error the input and the save button both stay hidden, so nothing can be
                // submitted.
                disMissDLG();
                showHttpResponseError(errorCode, errorMessage);
            }
        });
        // The lookup is keyed by the first item's service id alone, not by the order code.
        mRequest.fetchData(data.getShopOrderItemVos().get(0).getShopLifeServiceId());
    }

}
