/*
 * Shows the current property-fee bill for the house held by the hosting PropertyActivity and opens
 * the payment-range screen from it. fetchData loads the bill each time the fragment is unhidden
 * and again after a successful return from PropertyMoneyActivity. The response is kept in respData
 * and fills the period line, the balance and the list adapter. The submit button acts only once a
 * response has arrived: it shows the server message when the error code is not "0", and otherwise
 * passes the house id, house name and response on under request code 10001.
 */
package cn.com.jalmebex.ui.property.fra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseFragment;
import cn.com.jalmebex.request.FeeRequest;
import cn.com.jalmebex.request.resp.FeeResp;
import cn.com.jalmebex.ui.property.PropertyActivity;
import cn.com.jalmebex.ui.property.PropertyMoneyActivity;
import cn.elviren.lib.app.http.HttpEventListener;

/**
 * 物业费账单
 */
public class PayListFragment extends TitleBaseFragment {

    private TextView mTvMingxi, mTvYe, mTvTitleYe;
    private Button mBtnSubmit;
    private ListView mListView;
    private LinearLayout mLlContent;
    private PayListAdapter mAdapter;
    private FeeResp respData = null;

    @Override
    protected int getLayoutId() {
        return R.layout.item_property_list;
    }

    @Override
    protected void initViews(View view) {
        getTitleHeaderBar().setVisibility(View.GONE);
        getvLine().setVisibility(View.GONE);
        mTvMingxi = view.findViewById(R.id.tv_mingxi);
        mBtnSubmit = view.findViewById(R.id.btn_submit);
        mTvYe = view.findViewById(R.id.tv_ye);
        mListView = view.findViewById(R.id.list_view);
        mTvTitleYe = view.findViewById(R.id.tv_title_ye);
        mLlContent = view.findViewById(R.id.ll_content);
        mAdapter = new PayListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        iniListener(view);

    }


    protected void iniListener(View view) {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // respData stays null until the first fetch finishes, so a tap before then does
                // nothing.
                if (respData != null) {
                    if (TextUtils.equals(respData.getErrorCode(), "0")) {
                        Bundle bundle = new Bundle();
                        // The fragment must be hosted by PropertyActivity; any other host makes
                        // this cast throw ClassCastException.
                        bundle.putString("houseId", ((PropertyActivity) getActivity()).houseId);
                        bundle.putString("houseName", ((PropertyActivity) getActivity()).houseName);
                        bundle.putSerializable("data", respData);
                        launchActivityByCode(PropertyMoneyActivity.class, bundle, 10001);
                    } else {
                        showAlert(respData.getErrorMesage());
                    }

                }

            }
        });

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This file fetches the bill only here and after a payment returns; initViews only builds
        // the views.
        if (!hidden) {
            fetchData();
        }
    }

    public void fetchData() {
        FeeRequest mRequest = new FeeRequest(getActivity(), new HttpEventListener<FeeResp>() {
            @Override
            public void onRequestFinish(FeeResp resp) {
                disMissDLG();
                respData = resp;
                mLlContent.setVisibility(View.VISIBLE);
                // With an empty start, only the end month is shown. Equal start and end also show
                // a single month; otherwise the line reads "start至end".
                if (TextUtils.isEmpty(resp.getStartDate())) {
                    mTvMingxi.setText("账单明细:" + resp.getEndDate());
                } else {
                    if (resp.getStartDate().equalsIgnoreCase(resp.getEndDate())) {
                        mTvMingxi.setText("账单明细:" + resp.getEndDate());
                    } else {
                        mTvMingxi.setText("账单明细:" + resp.getStartDate() + "至" + resp.getEndDate());
                    }

                }

                mTvTitleYe.setText("当前物业费余额(元)");

                // An isArrears of "0" shows the amount as is. Any other value puts a minus in
                // front, so a debt reads as a negative balance.
                if (resp.getIsArrears().equalsIgnoreCase("0")) {
                    mTvYe.setText(resp.getAmount());
                } else {
                    mTvYe.setText("-" + resp.getAmount());
                }
                // The adapter receives the bill's detail rows from the same response.
                mAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                showHttpResponseError(errorCode, errorMessage);
            }
        });
        mRequest.fetchData(((PropertyActivity) getActivity()).houseId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a completed payment, reloading shows the new balance and period.
        if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
            fetchData();
        }
    }

}
