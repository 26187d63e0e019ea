/*
 * Binds steward phone entries to rows, each holding the number and a call button. The adapter
 * keeps the ButlerActivity so that every button uses that activity's shared callClickListener,
 * which reads the number back from the button's tag. setList replaces the data and refreshes, and
 * a null list counts as zero rows.
 */
package cn.com.jalmebex.ui.butler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.StewardTelResp;

import java.util.List;

public class ButlerAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<StewardTelResp.data> mList;
    private ButlerActivity activity;

    public ButlerAdapter(ButlerActivity activity) {
        mLayoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Keeps the given list reference; a null list leaves zero rows through getCount.
     */
    public void setList(List<StewardTelResp.data> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public StewardTelResp.data getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row holder is stored in the tag once, so recycled rows skip the findViewById
            // lookups.
            convertView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_butler, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTvPhoneNumber = convertView.findViewById(R.id.tv_phone_number);
            viewHolder.mIbCall = convertView.findViewById(R.id.ib_call);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        StewardTelResp.data data = getItem(position);
        viewHolder.mTvPhoneNumber.setText(data.getTel());
        // The tag is set on every bind, so a recycled row's button dials the number of its current
        // position rather than the one it showed before.
        viewHolder.mIbCall.setTag(data.getTel());
        viewHolder.mIbCall.setOnClickListener(activity.callClickListener);
        return convertView;
    }

    class ViewHolder {
        TextView mTvPhoneNumber;
        ImageButton mIbCall;
    }
}
