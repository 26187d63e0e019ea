/*
 * Lists the two payment names using its own copy of the names and its own row layout. It marks the
 * row whose index equals the activity's selectIndex.
 */
package cn.com.jalmebex.ui.property.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalmebex.R;

/**
 * The payment methods, in the order PayProActivity pays them: row 0 Alipay, row 1 WeChat. The row at the
 * activity's selectIndex is shown selected.
 */
public class PayProAdapter extends BaseAdapter {
    /**
     * Kept apart from PayAdapter.NAMES, so changing one array leaves the other as it is.
     */
    private static final String[] NAMES = {"支付宝支付", "微信支付"};
    private LayoutInflater mLayoutInflater;
    private PayProActivity activity;

    public PayProAdapter(PayProActivity activity) {
        mLayoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public String getItem(int position) {
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_pay_pro, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position));
        ImageView ivSelect = convertView.findViewById(R.id.iv_select);
        // Set on each bind, so a recycled row never keeps an old selection. selectIndex is read
        // fresh each time, so a new value shows once the list is redrawn.
        ivSelect.setSelected(position == activity.selectIndex);
        return convertView;
    }
}
