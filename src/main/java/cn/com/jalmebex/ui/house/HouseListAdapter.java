/*
 * Adapts the bound rooms from FindByBindRootResp to two-line rows. A ViewHolder is stored in each
 * row's tag, so that row's two TextViews are looked up only once.
 */
package cn.com.jalmebex.ui.house;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.FindByBindRootResp;

import java.util.List;

/**
 * The user's bound rooms: community name above the room name.
 */
public class HouseListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the list by reference from setList; null means no rows.
     */
    private List<FindByBindRootResp.DataBean> mList;

    public HouseListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setList(List<FindByBindRootResp.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public FindByBindRootResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its holder stored as the tag, while a recycled row brings its
        // holder back. Both texts are overwritten on every bind, so no other room's names remain.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_house_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTvUnityName = convertView.findViewById(R.id.tv_unity_name);
            viewHolder.mTvHouseName = convertView.findViewById(R.id.tv_house_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FindByBindRootResp.DataBean data = getItem(position);
        viewHolder.mTvUnityName.setText(data.getCommunityName());
        viewHolder.mTvHouseName.setText(data.getRoomName());
        return convertView;
    }

    /**
     * One holder per inflated row, kept in that row's tag.
     */
    class ViewHolder {
        TextView mTvUnityName, mTvHouseName;
    }
}
