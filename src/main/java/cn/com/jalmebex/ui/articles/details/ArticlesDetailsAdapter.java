/*
 * Shows a list of comments as rows with avatar, commenter name, creation date and text. The list
 * arrives through setList, which stores it and refreshes the view, and getCount treats a null list
 * as empty. getView inflates a row only when there is none to reuse and keeps the row's views in a
 * ViewHolder stored in its tag. Text that starts with "回复" is split into a grey prefix, an orange
 * name part and a grey rest, then parsed with Html.fromHtml; other text is set as plain text.
 */
package cn.com.jalmebex.ui.articles.details;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.MobileGetLinliResp;
import cn.elviren.lib.app.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ArticlesDetailsAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<MobileGetLinliResp.DataBean.CvListBean> mList;
    private Context context;

    public ArticlesDetailsAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list reference itself, not a copy, and redraws; passing null leaves zero
     * rows, because getCount returns 0 for a null list.
     */
    public void setList(List<MobileGetLinliResp.DataBean.CvListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MobileGetLinliResp.DataBean.CvListBean getItem(int position) {
        // Expects a position below getCount, so it is not reached through the list view while
        // mList is null.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay tied to the same comment after setList
        // changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false so the ListView adds the row itself while the parent still
            // supplies the layout params.
            convertView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_articles_details, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mIvHeader = convertView.findViewById(R.id.iv_header);
            viewHolder.mTvName = convertView.findViewById(R.id.tv_name);
            viewHolder.mTvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.mTvContent = convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MobileGetLinliResp.DataBean.CvListBean data = getItem(position);
        viewHolder.mTvName.setText(data.getCommenterName());
        viewHolder.mTvTime.setText(data.getCreateDate());
        String start;
        String restContent;
        String firstContent;
        CharSequence clearContent;
        // Checking the length first keeps substring(0, 2) from throwing on a text of zero or one
        // character.
        if (data.getContent().length() < 2) {
            viewHolder.mTvContent.setText(data.getContent());
        } else if (!data.getContent().substring(0, 2).equalsIgnoreCase("回复")) {
            viewHolder.mTvContent.setText(data.getContent());
        } else {
            // Position just after the full-width colon. "回复A：ok" gives 4, so "A：" is orange and
            // "ok" grey. With no colon, indexOf is -1, so index is 2 and the whole text stays
            // grey. The user's text is escaped, so it shows as typed.
            int index = Math.max(2, data.getContent().indexOf("：") + 1);
            // The prefix is written here as its own grey span, which is why the replace below
            // strips it from the orange part; for "回复A：ok", substring(0, 4) is "回复A：" and the
            // orange part becomes "A：".
            start = "<font color=\"#4c4c4c\">回复</font>";
            firstContent = "<font color=\"#FF9D05\">" + TextUtils.htmlEncode(data.getContent().substring(0, index).replace("回复", "")) + "</font>";
            restContent = "<font color=\"#4c4c4c\">" + TextUtils.htmlEncode(data.getContent().substring(index)) + "</font>";
            start = start + firstContent + restContent;
            // The overload that takes a flag exists only from API 24 (N); older releases use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                clearContent = Html.fromHtml(start, Html.FROM_HTML_MODE_LEGACY);
            } else {
                clearContent = Html.fromHtml(start);
            }
            viewHolder.mTvContent.setText(clearContent);
        }
        // A non-empty photo path is appended to a fixed image host prefix and loaded by Glide,
        // which shows the default avatar if the load fails.
        if (!TextUtils.isEmpty(data.getPhoto())) {
            Glide.with(context).load("http://img.example/" + data.getPhoto()).error(R.drawable.ic_def_header).into(viewHolder.mIvHeader);
        } else {
            viewHolder.mIvHeader.setImageResource(R.drawable.ic_def_header);
        }
        return convertView;
    }

    class ViewHolder {
        CircleImageView mIvHeader;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvContent;
    }
}
