/*
 * Adapts the FeeResp bill lines to rows of month label and amount, with a ViewHolder kept per row
 * view. setList takes the caller's list and redraws.
 */
package cn.com.jalmebex.ui.property.fra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.FeeResp;

import java.util.List;

/**
 * Lines of the current bill: one month of the house's fee a row.
 */
public class PayListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Null until setList; getCount treats that as no rows.
     */
    private List<FeeResp.DataBean> mList;

    public PayListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The parameter shadows the field, hence this.mList.
     */
    public void setList(List<FeeResp.DataBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public FeeResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // First use inflates the row and stores its holder in the tag; recycled rows take the
        // holder back.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_pay_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTvDate = convertView.findViewById(R.id.tv_date);
            viewHolder.mTvMoney = convertView.findViewById(R.id.tv_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FeeResp.DataBean data = getItem(position);
        // The month text gets the fee label appended, and the amount gets a yuan sign in front: an
        // amount of 120.5 shows as ￥120.5.
        viewHolder.mTvDate.setText(data.getMonth() + "物业费");
        viewHolder.mTvMoney.setText("￥" + data.getAmount());
        return convertView;
    }

    class ViewHolder {
        TextView mTvDate, mTvMoney;
    }
}
