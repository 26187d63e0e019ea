/*
 * Binds the user's coupon rows to a list, reusing row views through a holder kept in each row's
 * tag. The activity hands over both the rows and the current tab flag in one call. The flag picks
 * the row background: "0" gets the blue drawable and any other value gets the other one.
 */
package cn.com.jalmebex.ui.voucher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.FindUserCouponResp;

import java.util.List;

public class MyVoucherListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<FindUserCouponResp.DataBean> mList;
    /**
     * Tab flag last passed to setList. It must not be null, because getView compares it.
     */
    private String flg = "0";

    public MyVoucherListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so rows added to it appear after the
     * next notify. A null list shows zero rows.
     */
    public void setList(List<FindUserCouponResp.DataBean> mList, String flg) {
        this.mList = mList;
        this.flg = flg;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public FindUserCouponResp.DataBean getItem(int position) {
        // The ListView asks only for positions below getCount, so a null list is never reached
        // this way.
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
            // LayoutInflater.from is static, so the row is inflated with the parent's context
            // rather than through the stored inflater.
            convertView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher_list_my, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.llContent = convertView.findViewById(R.id.ll_content);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvDes = convertView.findViewById(R.id.tv_des);
            viewHolder.tvDate = convertView.findViewById(R.id.tv_date);
            viewHolder.tvMoney = convertView.findViewById(R.id.tv_money);
            viewHolder.tvDesR = convertView.findViewById(R.id.tv_des_r);
            viewHolder.tvDesM = convertView.findViewById(R.id.tv_des_m);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FindUserCouponResp.DataBean data = getItem(position);
        viewHolder.tvTitle.setText(data.getName());
        viewHolder.tvDesR.setText(data.getRemarks2());
        viewHolder.tvDesM.setText(data.getRemarks4());
        viewHolder.tvDes.setText("券码:" + data.getCouponNumber());
        viewHolder.tvDate.setText("有效期：" + data.getEffectTime() + "-" + data.getFailureTime());
        viewHolder.tvMoney.setText(data.getCouponPrice());
        // The background is set on every bind, because a recycled row may have been drawn under
        // another flag.
        if (flg.equalsIgnoreCase("0")) {
            viewHolder.llContent.setBackgroundResource(R.drawable.icon_yhq_blue);
        } else {
            viewHolder.llContent.setBackgroundResource(R.drawable.icon_yhq_gree);
        }

        return convertView;
    }

    class ViewHolder {
        private LinearLayout llContent;
        private TextView tvTitle;
        private TextView tvDes;
        private TextView tvDate;
        private TextView tvMoney;
        private TextView tvDesR;
        private TextView tvDesM;

    }
}
