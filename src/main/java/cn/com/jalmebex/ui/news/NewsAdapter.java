/*
 * Binds article rows to the item_news layout and reuses row views through a ViewHolder kept in
 * each view's tag. setList keeps the caller's list by reference and redraws, so the activity can
 * append to that list and call setList again to show the new rows.
 */
package cn.com.jalmebex.ui.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.ArticlesResp;

import com.bumptech.glide.Glide;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private List<ArticlesResp.DataBean> mList;
    private LayoutInflater mLayoutInflater;
    private Context context;

    public NewsAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setList(List<ArticlesResp.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns zero until setList is first called, so the list shows no rows before the first
        // response.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ArticlesResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points at a different article after the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its views are looked up once. A recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.mTvData = convertView.findViewById(R.id.tv_data);
            viewHolder.mIvImage = convertView.findViewById(R.id.iv_image);
            viewHolder.mTvCreate = convertView.findViewById(R.id.tv_create);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ArticlesResp.DataBean item = getItem(position);
        viewHolder.mTvTitle.setText(item.getTitle());
        viewHolder.mTvCreate.setText(item.getCreateBy());
        viewHolder.mTvData.setText(item.getCreateDate());

        // Image paths are relative and are joined to a fixed host. Rows with no image hide the
        // ImageView, so a recycled row does not show the previous article's picture.
        if (!TextUtils.isEmpty(item.getImage())) {
            viewHolder.mIvImage.setVisibility(View.VISIBLE);
            Glide.with(context).load("http://news.example/" + item.getImage())
                    .into(viewHolder.mIvImage);
        } else {
            viewHolder.mIvImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView mTvTitle, mTvData, mTvCreate;
        ImageView mIvImage;
    }
}
