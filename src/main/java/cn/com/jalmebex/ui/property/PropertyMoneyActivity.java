/*
 * Lets the user pick the month range for a property-fee payment, shows the fee the server quotes
 * for that range, and passes the range on to the payment screen. The FeeResp received as "data"
 * sets the start and end months in initView, which then calls castFee. Each accepted pick in the
 * month dialog rewrites the end month and calls castFee again, and castFee keeps the first result
 * row in castFeeData and shows its amount. The recharge button bundles these values and both shown
 * months for PayProActivity under request code 10001, and a RESULT_OK from it closes this screen
 * with RESULT_OK too.
 */
package cn.com.jalmebex.ui.property;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.CastFeeRequest;
import cn.com.jalmebex.request.resp.CastFeeResp;
import cn.com.jalmebex.request.resp.FeeResp;
import cn.com.jalmebex.ui.property.pay.PayProActivity;
import cn.elviren.lib.app.http.HttpEventListener;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 物业缴费
 */
public class PropertyMoneyActivity extends TitleBaseActivity {

    private TextView mTvStartTime, mTvEndTime, mTvMoney;
    private FeeResp respData = null;
    private CastFeeResp.DataBean castFeeData = null;
    /**
     * One month-only pattern is shared by parsing and formatting, so every month shown or sent is
     * "yyyy-MM" and any day part is dropped.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_money);
        // The extras must carry a FeeResp under "data". initView reads it at once, so this
        // assignment has to come before initView.
        respData = (FeeResp) getIntent().getExtras().getSerializable("data");
        initView();
        iniListener();
    }

    @Override
    protected void initView() {
        setHeaderTitle("物业缴费");
        mTvStartTime = findViewById(R.id.tv_start_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mTvMoney = findViewById(R.id.tv_money);

        // When nothing is owed, both fields start at the month after the paid-up end month. For
        // example, month 05 becomes 06, and 12 rolls to 01 of the next year through getToDate.
        if (respData.getIsArrears().equalsIgnoreCase("0")) {//0    0没欠费  其它欠费
            mTvStartTime.setText(getToDate(respData.getEndDate()) == null ? "" : sdf.format(getToDate(respData.getEndDate())));
            mTvEndTime.setText(getToDate(respData.getEndDate()) == null ? "" : sdf.format(getToDate(respData.getEndDate())));
        } else {
            // When fees are owed, the server's own start and end strings are shown unchanged as
            // the owed range.
            mTvStartTime.setText(respData.getStartDate());
            mTvEndTime.setText(respData.getEndDate());
        }
        // The first fee query uses whatever months were just put on screen.
        castFee();

    }


    protected void iniListener() {
        findViewById(R.id.ll_select_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime();
            }
        });

        findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", respData);
                bundle.putSerializable("dataTal", castFeeData);
                // The months are read back from the TextViews, so the payment screen gets exactly
                // the range now displayed.
                bundle.putString("startTime", mTvStartTime.getText().toString());
                bundle.putString("endTime", mTvEndTime.getText().toString());
                bundle.putString("houseId", getIntent().getExtras().getString("houseId"));
                bundle.putString("houseName", getIntent().getExtras().getString("houseName"));
                // Request code 10001 is the one onActivityResult checks for.
                launchActivityByCode(PayProActivity.class, bundle, 10001);
            }
        });
    }

    public void selectTime() {
        DatePickDialog dialog = new DatePickDialog(this);
        // The dialog opens on the currently shown end month; getDate gives null when that text is
        // empty.
        dialog.setStartDate(getDate(mTvEndTime.getText().toString()));
        dialog.setYearLast(false);
        //设置上下年分限制
        dialog.setYearLimt(50);
//设置标题
        dialog.setTitle("选择时间");
//设置类型
        dialog.setType(DateType.TYPE_YM);
//设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM");
//设置选择回调
        dialog.setOnChangeLisener(null);
//设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // Compared with the raw end month, not the month after it, so picking the end
                // month itself is accepted; only earlier months are refused. An empty end date
                // sets no limit.
                if (getDate(respData.getEndDate()) == null || date.compareTo(getDate(respData.getEndDate())) >= 0) {//返回-1表示date小，必须大等于
                    // An accepted month replaces only the end month, and castFee re-queries so the
                    // amount follows it.
                    mTvEndTime.setText(dateToString(date));
                    castFee();
                } else {
                    // Warns that the end month may not be earlier than the owed month.
                    toastWarning("结束日期不能小于欠费月份");
                }

            }
        });
        dialog.show();
    }

    //date日期转换yyyy-MM格式时间
    public String dateToString(Date date) {
        return sdf.format(date);
    }

    /**
     * Parses a "yyyy-MM" string and moves it one month forward, so 12 becomes 01 of the following
     * year. Empty or null input returns null without parsing.
     */
    public Date getToDate(String dateStr) {
        Date date = null;
        if (TextUtils.isEmpty(dateStr)) {
            date = null;
        } else {
            try {
                date = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.MONTH, 1);
            date = calendar.getTime();
        }
        return date;

    }

    /**
     * Parses a "yyyy-MM" string with no shift. It is used for the dialog's start month and for the
     * lower limit in onSure. Empty or null input returns null.
     */
    public Date getDate(String dateStr) {
        Date date = null;
        if (TextUtils.isEmpty(dateStr)) {
            date = null;
        } else {
            try {
                date = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            date = calendar.getTime();
        }
        return date;

    }

    /**
     * Shows the loading dialog and asks the server for the fee from the displayed start month to
     * the displayed end month, for the houseId taken from the extras. Both callbacks dismiss the
     * dialog.
     */
    public void castFee() {
        showDLG();
        CastFeeRequest mRequest = new CastFeeRequest(this, new HttpEventListener<CastFeeResp>() {
            @Override
            public void onRequestFinish(CastFeeResp resp) {
                disMissDLG();
                // Only the first row is used. An empty list keeps the previous castFeeData and
                // amount on screen and shows a "no result" warning.
                if (resp.getData().size() > 0) {
                    castFeeData = resp.getData().get(0);
                    mTvMoney.setText("￥" + resp.getData().get(0).getAmount());
                } else {
                    toastWarning("没有查询到结果");
                }

            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                showHttpResponseError(errorCode, errorMessage);
            }
        });
        mRequest.castFee(mTvStartTime.getText().toString(), mTvEndTime.getText().toString(), getIntent().getExtras().getString("houseId"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the payment screen ends this screen. Passing RESULT_OK up
        // makes PayListFragment, which started this screen with the same code, fetch the bill
        // again.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            setResult(RESULT_OK);
            finish();
        }
    }


}
