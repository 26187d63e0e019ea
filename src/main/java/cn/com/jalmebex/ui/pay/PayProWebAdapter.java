/*
 * Draws the same two payment rows as PayAdapter, reusing its names and bind, with the tick taken
 * from PayProWebActivity's selectIndex.
 */
package cn.com.jalmebex.ui.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 支付方式（同 PayAdapter）：第0行支付宝，第1行微信；activity.selectIndex 那一行打勾
 */
public class PayProWebAdapter extends BaseAdapter {
    private PayProWebActivity activity;

    public PayProWebAdapter(PayProWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return PayAdapter.NAMES.length;
    }

    @Override
    public String getItem(int position) {
        return PayAdapter.NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Names, layout and tick handling all come from PayAdapter.bind, so a change there changes
        // both screens.
        return PayAdapter.bind(convertView, parent, position, activity.selectIndex == position);
    }
}
