/*
 * Binds rows of the service list. The caller hands a list to setList and the adapter redraws. Each
 * row shows the item's name, remarks1, sale price and picture, and a ViewHolder kept in the row's
 * tag saves the view lookups when rows are recycled.
 */
package cn.com.jalmebex.ui.service;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.ShopLifeResp;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 生活服务列表的条目：图片、名称、简介、价格
 */
public class ServiceAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy; null until setList, and getCount then reports 0.
     */
    private List<ShopLifeResp.data> mList;
    private Context context;

    public ServiceAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ShopLifeResp.data> list) {
        mList = list;
        // Required so the attached list view redraws with the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ShopLifeResp.data getItem(int position) {
        // No bounds check; only positions below getCount are valid.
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
            // Views are looked up once per inflated row and kept in the tag, then reused by the
            // else branch.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mIvImg = convertView.findViewById(R.id.iv_img);
            viewHolder.mTvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.mTvDes = convertView.findViewById(R.id.tv_des);
            viewHolder.mTvMoney = convertView.findViewById(R.id.tv_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShopLifeResp.data item = getItem(position);
        viewHolder.mTvTitle.setText(item.getName());
        viewHolder.mTvDes.setText(item.getRemarks1());
        // The price is shown with a yuan sign in front, e.g. salePrice 12.5 shows as "￥12.5".
        viewHolder.mTvMoney.setText("￥" + item.getSalePrice());
        // pic holds a relative path that is appended to the shop server base. A null or empty pic
        // starts no image load.
        if (!TextUtils.isEmpty(item.getPic())) {
            Glide.with(context).load("http://shop.example/" + item.getPic()).into(viewHolder.mIvImg);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView mIvImg;
        TextView mTvTitle, mTvDes, mTvMoney;
    }
}
