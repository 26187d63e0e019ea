/*
 * Lists the two payment names and ticks the row at the activity's selectIndex. Row drawing lives
 * in the static bind, which PayProWebAdapter also calls, so both screens draw identical rows.
 */
package cn.com.jalmebex.ui.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.jalmebex.R;

/**
 * 支付方式：第0行支付宝，第1行微信；activity.selectIndex 那一行打勾
 */
public class PayAdapter extends BaseAdapter {
    /**
     * Package-visible so PayProWebAdapter uses the same names in the same order.
     */
    static final String[] NAMES = {"支付宝支付", "微信支付"};
    private PayActivity activity;

    public PayAdapter(PayActivity activity) {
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
        // selectIndex is read on each redraw, so the tick moves only when the list is redrawn
        // after selectIndex changes.
        return bind(convertView, parent, position, activity.selectIndex == position);
    }

    static View bind(View convertView, ViewGroup parent, int position, boolean selected) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(NAMES[position]);
        // Set on every bind so a recycled row drops an old tick.
        convertView.findViewById(R.id.iv_check).setSelected(selected);
        return convertView;
    }
}
