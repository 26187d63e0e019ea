/*
 * Shows neighbourhood article summaries as rows with the author's avatar, name and one coloured
 * line made of the category tag and the content. setList stores the data and refreshes, and a null
 * list counts as empty. getView inflates a row only when none can be reused and keeps its views in
 * a ViewHolder on the row tag. It then sets the avatar, name and text on every bind, so nothing
 * from a recycled row stays on screen.
 */
package cn.com.jalmebex.ui.community;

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
import cn.com.jalmebex.request.resp.LinliArticlesResp;
import cn.elviren.lib.app.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class CommunityArticlesAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<LinliArticlesResp.DataBean> mList;

    public CommunityArticlesAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the given list reference, not a copy; null leaves zero rows.
     */
    public void setList(List<LinliArticlesResp.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public LinliArticlesResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so it does not follow an article once setList changes the
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false; the ListView attaches the row itself while the parent still
            // supplies its layout params.
            convertView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_articles_news, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mIvHeader = convertView.findViewById(R.id.iv_header);
            viewHolder.mTvUserName = convertView.findViewById(R.id.iv_user_name);
            viewHolder.mTvDes = convertView.findViewById(R.id.iv_des);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LinliArticlesResp.DataBean data = getItem(position);
        String des;
        CharSequence clearHtml;
        // A non-empty photo path is appended to a fixed image host prefix, and a failed load falls
        // back to the default avatar.
        if (!TextUtils.isEmpty(data.getCreatePhoto())) {
            Glide.with(context).load("http://img.example/" + data.getCreatePhoto()).error(R.drawable.ic_def_header).into(viewHolder.mIvHeader);
        } else {
            // A recycled row must not keep, or still receive, the previous author's avatar.
            Glide.clear(viewHolder.mIvHeader);
            viewHolder.mIvHeader.setImageResource(R.drawable.ic_def_header);
        }
        // The author name is set as plain text with no HTML parsing.
        viewHolder.mTvUserName.setText(data.getCreateByName());
        // Category "X" with content "hi" renders as orange "#X#" then grey "hi". Empty or null
        // content leaves only the tag. Both are escaped, so they show as sent.
        des = "<font color=\"#FF9D05\">" + TextUtils.htmlEncode("#" + data.getCategoryName() + "#") + "</font>";
        des = des + "<font color=\"#4c4c4c\">" + TextUtils.htmlEncode(TextUtils.isEmpty(data.getContent()) ? "" : data.getContent()) + "</font>";
        // The overload that takes a flag exists only from API 24 (N); older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            clearHtml = Html.fromHtml(des, Html.FROM_HTML_MODE_LEGACY);
        } else {
            clearHtml = Html.fromHtml(des);
        }
        viewHolder.mTvDes.setText(clearHtml);
        return convertView;
    }

    class ViewHolder {
        CircleImageView mIvHeader;
        TextView mTvUserName;
        TextView mTvDes;
    }
}
