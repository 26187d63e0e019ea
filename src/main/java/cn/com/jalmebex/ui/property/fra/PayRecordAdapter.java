/*
 * Binds payment-record rows of ManagementFeeResp.DataBean to item_property_rech_list views for a
 * ListView. setList swaps the backing list reference and redraws, and a null list counts as zero
 * rows. getView inflates a row only when no recycled view is given. It caches the row's seven
 * TextViews in a ViewHolder stored as the view tag, so recycled rows skip findViewById.
 */
package cn.com.jalmebex.ui.property.fra;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.ManagementFeeResp;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<ManagementFeeResp.DataBean> mList;

    public PayRecordAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The list is stored by reference. PayRecordFragment passes its own growing list, so rows it
     * appends appear after this call redraws.
     */
    public void setList(List<ManagementFeeResp.DataBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ManagementFeeResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow list order, not records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_property_rech_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTvZdmx = convertView.findViewById(R.id.tv_zdmx);
            viewHolder.mTvDdh = convertView.findViewById(R.id.tv_ddh);
            viewHolder.mTvTotalMoney = convertView.findViewById(R.id.tv_total_money);
            viewHolder.mTvDate = convertView.findViewById(R.id.tv_date);
            viewHolder.mTvMoney = convertView.findViewById(R.id.tv_money);
            viewHolder.mTvCzqd = convertView.findViewById(R.id.tv_czqd);
            viewHolder.mTvPayState = convertView.findViewById(R.id.tv_pay_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ManagementFeeResp.DataBean data = getItem(position);
        viewHolder.mTvZdmx.setText("账单：" + data.getStartTime() + "至" + data.getEndTime());
        viewHolder.mTvDdh.setText("订单号：" + data.getOrderNo());
        // The owed amount is shown after the currency sign with a minus, marking it as a debt.
        viewHolder.mTvTotalMoney.setText("￥-" + data.getArrearsMoney());
        viewHolder.mTvDate.setText(data.getCraeteDate());
        viewHolder.mTvMoney.setText(data.getAmount());
        viewHolder.mTvCzqd.setText(data.getPayType());
        // Only a remoteStatus of "1" counts as paid. Any other value, including null, which
        // TextUtils.equals accepts, is shown as unpaid in a second color.
        if (TextUtils.equals(data.getRemoteStatus(), "1")) {
            viewHolder.mTvPayState.setText("已支付");
            viewHolder.mTvPayState.setTextColor(Color.parseColor("#56FF56"));
        }else{
            viewHolder.mTvPayState.setText("未支付");
            viewHolder.mTvPayState.setTextColor(Color.parseColor("#F0031C"));
        }
        return convertView;
    }

    /**
     * Holds one row's views so a recycled row reuses them through the view tag.
     */
    class ViewHolder {
        TextView mTvZdmx, mTvDdh, mTvTotalMoney, mTvDate, mTvMoney, mTvCzqd, mTvPayState;
    }
}
