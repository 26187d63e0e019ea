/*
 * Shows the outcome of a payment: the amount from the "salePrice" extra and the method from the
 * "type" extra. The close button and the back image button both set RESULT_OK and finish, and the
 * paying screen treats that as its signal to close as well.
 */
package cn.com.jalmebex.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;

public class PayOverActivity extends TitleBaseActivity {

    private TextView mTvMoney;
    private TextView mTvPayType;
    private Button mBtnClose;
    private ImageButton mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_over);
        initView();
    }

    @Override
    protected void initView() {

        setHeaderTitle("支付结果");
        mTvMoney = findViewById(R.id.tv_money);
        mTvPayType = findViewById(R.id.tv_pay_type);
        mBtnClose = findViewById(R.id.btn_close);
        mBtnBack = findViewById(R.id.btn_back);
        mTvMoney.setText("￥" + getIntent().getExtras().getString("salePrice"));
        // A missing "type" reads as 0 and shows Alipay; any other number shows WeChat Pay.
        mTvPayType.setText("支付方式：" + (getIntent().getExtras().getInt("type") == 0 ? "支付宝支付" : "微信支付"));


        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
