/*
 * Feeds article records into a list widget, one item_news row per record showing its title,
 * creator, date and an optional picture loaded with Glide. The data arrives later through setList,
 * which swaps the list reference and asks attached views to redraw; until then the adapter reports
 * zero rows. Rows are recycled through a ViewHolder kept as the row's tag, so the child lookups
 * run only when a row is first inflated.
 */
package cn.com.jalmebex.ui.home;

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

public class HomeListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context         context;

    /**
     * Null until setList is called; getCount treats null as empty but getItem does not, so
     * positions must stay below getCount.
     */
    private List<ArticlesResp.DataBean> mList;

    public HomeListAdapter(final Context context) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The caller's list is kept by reference; later edits to it only show after another
     * notifyDataSetChanged.
     */
    public void setList(final List<ArticlesResp.DataBean> results) {
        this.mList = results;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ArticlesResp.DataBean getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // LayoutInflater.from is static, so the inflater really comes from the parent's
            // context; passing false uses the parent's layout params without attaching, since the
            // list attaches the row itself.
            convertView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.mTvData = convertView.findViewById(R.id.tv_data);
            viewHolder.mIvImage = convertView.findViewById(R.id.iv_image);

            viewHolder.mTvCreate = convertView.findViewById(R.id.tv_create);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every text field is rewritten on each call because a recycled row still holds the
        // previous item's values.
        ArticlesResp.DataBean dataBean = getItem(position);
        viewHolder.mTvTitle.setText(dataBean.getTitle());
        viewHolder.mTvCreate.setText(dataBean.getCreateBy());
        viewHolder.mTvData.setText(dataBean.getCreateDate());

        // Both branches set visibility so a recycled row that hid its picture shows it again; a
        // null or empty image value hides it, and a value such as "a.jpg" loads from the fixed
        // base address plus that path.
        if (!TextUtils.isEmpty(dataBean.getImage())) {
            viewHolder.mIvImage.setVisibility(View.VISIBLE);
            Glide.with(context).load("http://service.example/" + dataBean.getImage()).into(viewHolder.mIvImage);
        }else{
            viewHolder.mIvImage.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Holds the row's child views, looked up once at inflation and reused for every later item
     * bound to that row.
     */
    class ViewHolder {
        TextView mTvTitle;
        TextView mTvData;
        ImageView mIvImage;
        TextView mTvCreate;
    }

}
