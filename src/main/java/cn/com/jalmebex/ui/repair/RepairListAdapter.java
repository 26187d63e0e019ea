/*
 * Binds repair-request records to list rows. Each row shows the title, the BurName value, a
 * coloured category-and-description line, the work order number, the appointment time and a status
 * icon. The list reference is set through setList, which also redraws; until then the count is 0.
 * Each row is inflated once, and its child views are cached in a ViewHolder kept as the view's
 * tag.
 */
package cn.com.jalmebex.ui.repair;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.MobileApplyResp;

import java.util.List;

public class RepairListAdapter extends BaseAdapter {

    private List<MobileApplyResp.DataBean> mList;

    private LayoutInflater mLayoutInflater;

    /**
     * Status icons indexed by handle status: statuses 0, 1 and 2 use entries 0, 1 and 2.
     */
    int[] drawable = {R.drawable.icon_state_01, R.drawable.icon_state_02, R.drawable.icon_state_03};

    public RepairListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setList(List<MobileApplyResp.DataBean> mList) {
        // Keeps the caller's list itself, so later changes to that list show on the next redraw.
        this.mList = mList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MobileApplyResp.DataBean getItem(int position) {
        // Needs setList to have run and position to lie between 0 and getCount() - 1.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position, not the record, when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so item_repair_list is inflated and
        // its views cached; otherwise the holder is taken back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repair_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mIvState = convertView.findViewById(R.id.tv_state);
            viewHolder.mTvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.mTvType = convertView.findViewById(R.id.tv_type);
            viewHolder.mTvDes = convertView.findViewById(R.id.tv_des);
            viewHolder.mTvAdTime = convertView.findViewById(R.id.tv_ad_time);
            viewHolder.mTvAdOrder = convertView.findViewById(R.id.tv_ad_order);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MobileApplyResp.DataBean data = getItem(position);

        viewHolder.mTvTitle.setText(data.getEventTitle());
        viewHolder.mTvType.setText(data.getBurName());
        CharSequence spanned;
        // The category is shown in orange between '#' marks, followed by the description in grey.
        // Both are escaped into HTML and parsed below, so they show as sent.
        String content = "<font color=\"#FF9D05\">" + TextUtils.htmlEncode("#" + data.getEventCategoryName() + "#") + "</font>" + "<font color=\"#4c4c4c\">" + TextUtils.htmlEncode(String.valueOf(data.getDescription())) + "</font>";
        // Html.fromHtml with a mode flag exists from API 24 (N); older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(content);
        }
        // A null category or description shows as the word "null", because both are joined into
        // strings before encoding.
        viewHolder.mTvDes.setText(spanned);
        viewHolder.mTvAdOrder.setText("工单号：" + data.getWorkOrder());
        viewHolder.mTvAdTime.setText("预约时间：" + data.getAppointmentTime());
        // Statuses other than 0, 1 and 2 set no icon, so the row keeps whatever image its view
        // already had.
        if (data.getHandleStatus() == 0) {
            viewHolder.mIvState.setImageResource(drawable[0]);
        } else if (data.getHandleStatus() == 1) {
            viewHolder.mIvState.setImageResource(drawable[1]);
        } else if (data.getHandleStatus() == 2) {
            viewHolder.mIvState.setImageResource(drawable[2]);
        }


        return convertView;
    }

    /**
     * Cached child views of one row, kept in the row's tag so findViewById runs only when a row is
     * inflated.
     */
    class ViewHolder {
        TextView mTvTitle, mTvType, mTvDes, mTvAdOrder, mTvAdTime;

        ImageView mIvState;


    }
}
