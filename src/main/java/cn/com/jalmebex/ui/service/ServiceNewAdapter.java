/*
 * Binds the cells of the service category grid, one title per category. setList replaces the data
 * and redraws the grid.
 */
package cn.com.jalmebex.ui.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.FindByLifeTypesResp;

import java.util.List;

/**
 * 生活服务分类的格子
 */
public class ServiceNewAdapter extends BaseAdapter {
    private List<FindByLifeTypesResp.data> mList;

    /**
     * The context is not stored; views are inflated from the parent's context.
     */
    public ServiceNewAdapter(Context context) {
    }

    public void setList(List<FindByLifeTypesResp.data> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports 0 before the first setList, so the grid stays empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public FindByLifeTypesResp.data getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is kept, so the title view is looked up on each bind.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_new, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(getItem(position).getName());
        return convertView;
    }
}
