/*
 * Binds claimable coupon rows and routes a tap on a row's action text back to
 * VoucherListActivity.receiveCopon. The receive state decides both the row's look and whether a
 * tap does anything. Row views are reused through a holder kept in each row's tag.
 */
package cn.com.jalmebex.ui.voucher;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.AllCoponTitleResp;

import java.util.List;

public class VoucherListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<AllCoponTitleResp.DataBean> mList;
    /**
     * Held so taps can call receiveCopon, which ties this adapter to VoucherListActivity.
     */
    private VoucherListActivity activity;

    public VoucherListAdapter(VoucherListActivity activity) {
        mLayoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setList(List<AllCoponTitleResp.DataBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public AllCoponTitleResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.llContent = convertView.findViewById(R.id.ll_content);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvDes = convertView.findViewById(R.id.tv_des);
            viewHolder.tvDate = convertView.findViewById(R.id.tv_date);
            viewHolder.tvAction = convertView.findViewById(R.id.tv_action);
            viewHolder.tvMoney = convertView.findViewById(R.id.tv_money);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AllCoponTitleResp.DataBean data = getItem(position);

        // State "1" gets the other background, grey text and the "已抢完" label. Every other value,
        // including one that is neither "0" nor "1", gets the blue look and the claim label.
        if (data.getReceiveState().equalsIgnoreCase("1")) {
            viewHolder.llContent.setBackgroundResource(R.drawable.icon_yhq_gree);
            viewHolder.tvAction.setText("已抢完");
            // "#ff969696" carries an explicit alpha, while the six-digit "#0DB9EE" is read as
            // opaque.
            viewHolder.tvAction.setTextColor(Color.parseColor("#ff969696"));
        } else {
            viewHolder.llContent.setBackgroundResource(R.drawable.icon_yhq_blue);
            viewHolder.tvAction.setText("立即领取");
            viewHolder.tvAction.setTextColor(Color.parseColor("#0DB9EE"));
        }

        viewHolder.tvTitle.setText(data.getName());
        viewHolder.tvDes.setText(data.getRemarks2());
        viewHolder.tvDate.setText("有效期：" + data.getEffectTime() + "-" + data.getFailureTime());
        viewHolder.tvMoney.setText(data.getCouponPrice());

        // A new listener is set on each bind, so a recycled row claims the coupon it now shows.
        // Only state "0" sends a claim, so a row with any other state ignores the tap, even one
        // drawn with the claim label.
        viewHolder.tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getReceiveState().equalsIgnoreCase("0")) {
                    activity.receiveCopon(data.getId());
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        private LinearLayout llContent;
        private TextView tvTitle;
        private TextView tvDes;
        private TextView tvDate;
        private TextView tvMoney;
        private TextView tvAction;
    }
}
