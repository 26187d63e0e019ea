/*
 * Binds evaluation rows from a list given to setList. Each row shows the commenter's name,
 * creation date and content, plus an avatar loaded from a relative photo path. A ViewHolder kept
 * in the row's tag avoids repeated view lookups for recycled rows.
 */
package cn.com.jalmebex.ui.service.fra;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.MobileGetDinDanResp;
import cn.elviren.lib.app.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 服务的评价：头像、评价人、时间、内容
 */
public class EvaluateAdapter extends BaseAdapter {
    /**
     * Held by reference and null until setList; getCount treats null as empty.
     */
    private List<MobileGetDinDanResp.DataBean> mList;
    private Context context;

    public EvaluateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws; there is no append.
     */
    public void setList(List<MobileGetDinDanResp.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MobileGetDinDanResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and looked up; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluate, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mIvHeader = convertView.findViewById(R.id.iv_header);
            viewHolder.mTvName = convertView.findViewById(R.id.tv_name);
            viewHolder.mTvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.mTvContent = convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MobileGetDinDanResp.DataBean item = getItem(position);
        viewHolder.mTvName.setText(item.getCommenterName());
        viewHolder.mTvTime.setText(item.getCreateDate());
        viewHolder.mTvContent.setText(item.getContent());
        // Resetting to the default avatar first means a recycled row never keeps a previous
        // commenter's picture. Rows without a photo show the default.
        viewHolder.mIvHeader.setImageResource(R.drawable.ic_def_header);
        if (!TextUtils.isEmpty(item.getPhoto())) {
            // The photo is a relative path on the backend server; a failed load falls back to the
            // default avatar.
            Glide.with(context).load("http://backend.example/" + item.getPhoto()).error(R.drawable.ic_def_header).into(viewHolder.mIvHeader);
        }
        return convertView;
    }

    /**
     * One holder per row view, created with that view and stored in its tag.
     */
    class ViewHolder {
        CircleImageView mIvHeader;
        TextView mTvName, mTvTime, mTvContent;
    }
}
