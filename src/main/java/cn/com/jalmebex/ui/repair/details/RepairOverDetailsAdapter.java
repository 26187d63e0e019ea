/*
 * Renders the comment list from MobileGetBsbxResp.DataBean entries. setList swaps in a whole list
 * and notifies the view. getView reuses rows through a tagged ViewHolder, fills name and time,
 * formats replies that start with 回复 into three coloured runs, and loads or resets the avatar.
 */
package cn.com.jalmebex.ui.repair.details;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.MobileGetBsbxResp;
import cn.elviren.lib.app.view.CircleImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class RepairOverDetailsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<MobileGetBsbxResp.DataBean> mList;

    public RepairOverDetailsAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the given list reference, not a copy, then redraws. Passing null makes the list show
     * no rows.
     */
    public void setList(List<MobileGetBsbxResp.DataBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MobileGetBsbxResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to whatever entry sits at that index
        // after each setList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is no view to recycle. Its child views are looked up
        // once and kept in the tag, so reused rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_articles_details, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mIvHeader = convertView.findViewById(R.id.iv_header);
            viewHolder.mTvName = convertView.findViewById(R.id.tv_name);
            viewHolder.mTvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.mTvContent = convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MobileGetBsbxResp.DataBean item = getItem(position);

        viewHolder.mTvName.setText(item.getCommenterName());
        viewHolder.mTvTime.setText(item.getCreateDate());

        // The length check guards substring(0, 2). Shorter content, such as a single character, is
        // shown as plain text.
        if (item.getContent().length() >= 2) {

            // Only text starting with 回复 gets the coloured markup. Case folding does not change
            // these characters, so this is an exact prefix match.
            if (item.getContent().substring(0, 2).equalsIgnoreCase("回复")) {
                // For "回复AB：hi", "：" is at 4 and index is 5. That gives a grey 回复, an orange "AB："
                // and a grey "hi". With no colon, index is 2 and the whole text is grey. The
                // user's text is escaped, so it shows as typed.
                int index = Math.max(2, item.getContent().indexOf("：") + 1);

                // replace removes every 回复 in the prefix part, not just the leading one, because
                // the label is written separately as its own grey run.
                String content = "<font color=\"#4c4c4c\">回复</font>" +
                        "<font color=\"#FF9D05\">" + TextUtils.htmlEncode(item.getContent().substring(0, index).replace("回复", "")) + "</font>" +
                        "<font color=\"#4c4c4c\">" + TextUtils.htmlEncode(item.getContent().substring(index)) + "</font>";
                Spanned spanned;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(content);
                }
                viewHolder.mTvContent.setText(spanned);
            } else {
                // Text that is not a reply is set as-is, without HTML parsing.
                viewHolder.mTvContent.setText(item.getContent());
            }
        } else {
            viewHolder.mTvContent.setText(item.getContent());
        }

        if (!TextUtils.isEmpty(item.getPhoto())) {
            Glide.with(context).load("http://community.example/" + item.getPhoto()).error(R.drawable.ic_def_header).into(viewHolder.mIvHeader);
        } else {
            // A recycled row must not keep, or still receive, the previous commenter's avatar.
            Glide.clear(viewHolder.mIvHeader);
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
