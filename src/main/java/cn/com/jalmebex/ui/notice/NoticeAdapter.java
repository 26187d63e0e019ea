/*
 * Adapts the notices from NotifyResp to rows. A ViewHolder caches the marker and the two texts,
 * and setList swaps in a new list and redraws.
 */
package cn.com.jalmebex.ui.notice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.NotifyResp;

import java.util.List;

/**
 * Notice rows: title, date, and the unread marker iv_read (shown while read_flag is 0).
 */
public class NoticeAdapter extends BaseAdapter {
    /**
     * Null until setList; getCount then reports zero rows.
     */
    private List<NotifyResp.DataBean> mList;
    private LayoutInflater mLayoutInflater;

    /**
     * The activity is used only to get an inflater.
     */
    public NoticeAdapter(NoticeActivity activity) {
        mLayoutInflater = LayoutInflater.from(activity);
    }

    public void setList(List<NotifyResp.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public NotifyResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is created with the row and stored in its tag, so recycled rows skip the view
        // lookups.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_notice, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mIvRead = convertView.findViewById(R.id.iv_read);
            viewHolder.mTvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.mTvTime = convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NotifyResp.DataBean item = getItem(position);
        viewHolder.mTvTitle.setText(item.getTitle());
        viewHolder.mTvTime.setText(item.getCreate_date());
        // Visibility is set both ways on every bind, because a recycled row may still show the
        // marker of an unread notice. Any read_flag other than 0, such as 1, hides the marker.
        viewHolder.mIvRead.setVisibility(item.getRead_flag() == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView mIvRead;
        TextView mTvTitle, mTvTime;
    }
}
