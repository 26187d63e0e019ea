/*
 * Adapts an array of door names to list rows, one TextView per name; setList swaps in the array
 * and redraws.
 */
package cn.com.jalmebex.ui.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.jalmebex.R;

/**
 * Names of the doors the user may open, in the order of the codes of the identity check.
 */
public class ControlAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Null until setList, which shows as an empty list; rows follow the array order.
     */
    private String[] mList;

    public ControlAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setList(String[] list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.length;
    }

    @Override
    public String getItem(int position) {
        return mList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated row is cast straight to TextView, so the root view of item_control must
            // be a TextView. Reused rows only get new text.
            convertView = mLayoutInflater.inflate(R.layout.item_control, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
