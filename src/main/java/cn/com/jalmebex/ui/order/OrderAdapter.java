/*
 * Fills each row of an order list with the first ordered product's name, picture and sale price,
 * plus the delivery address, creation time and a status label. Rows are recycled through a view
 * holder kept in the row's tag, so every bind resets each field. The status decides whether a pay
 * button or an evaluate button shows. Both buttons carry the order as their tag and pass clicks to
 * listeners owned by the order activity. setList swaps in the data and triggers a redraw.
 */
package cn.com.jalmebex.ui.order;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.request.resp.OrderListResp;

import com.bumptech.glide.Glide;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    /**
     * Null until setList is called; getCount then reports zero rows, so the list stays empty.
     */
    private List<OrderListResp.DataBean> mList;

    /**
     * Serves as the Glide context and supplies the pay and evaluate click listeners attached in
     * getView.
     */
    private OrderActivity activity;

    private LayoutInflater mLayoutInflater;

    public OrderAdapter(OrderActivity activity) {
        this.mLayoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }


    /**
     * Stores the given list reference and asks the list view to rebind, which is how new order
     * data reaches the screen.
     */
    public void setList(List<OrderListResp.DataBean> mList) {
        this.mList = mList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public OrderListResp.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an order's id changes if its place in the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in the holder.
        if (convertView == null) {
            convertView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.mIvImg = convertView.findViewById(R.id.iv_img);
            viewHolder.mTvType = convertView.findViewById(R.id.tv_type);
            viewHolder.mTvMoney = convertView.findViewById(R.id.tv_money);
            viewHolder.mTvContent = convertView.findViewById(R.id.tv_content);
            viewHolder.mTvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.mTvState = convertView.findViewById(R.id.tv_state);
            viewHolder.mTvPay = convertView.findViewById(R.id.tv_pay);
            viewHolder.mTvPingjia = convertView.findViewById(R.id.tv_pingjia);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderAdapter.ViewHolder) convertView.getTag();
        }
        OrderListResp.DataBean data = getItem(position);
        // Only the first item of the order supplies the name and image. An order with no items
        // (or an item with no picture) clears what a recycled row showed.
        if (data.getShopOrderItemVos().size() > 0) {
            viewHolder.mTvType.setText(data.getShopOrderItemVos().get(0).getName());
            if (!TextUtils.isEmpty(data.getShopOrderItemVos().get(0).getPic())) {
                Glide.with(activity)
                        .load("http://shop.example/" + data.getShopOrderItemVos().get(0).getPic())
                        .into(viewHolder.mIvImg);
            } else {
                Glide.clear(viewHolder.mIvImg);
            }

        } else {
            viewHolder.mTvType.setText("");
            Glide.clear(viewHolder.mIvImg);
        }
        // The price is a yuan sign plus the first item's sale price, e.g. 12.5 gives ￥12.5; prices
        // of the order's other items are not added.
        if (data.getShopOrderItemVos().size() > 0) {
            viewHolder.mTvMoney.setText("￥" + data.getShopOrderItemVos().get(0).getSalePrice());
        } else {
            viewHolder.mTvMoney.setText("");
        }
        viewHolder.mTvContent.setText(data.getReceiveAddress());
        viewHolder.mTvTime.setText(data.getCreateTime());
        // Status codes "0" to "4" map to labels. Any other code clears the label.
        if (data.getStatus().equalsIgnoreCase("0")) {
            viewHolder.mTvState.setText("待支付");
        } else if (data.getStatus().equalsIgnoreCase("1")) {
            viewHolder.mTvState.setText("付款成功");
        } else if (data.getStatus().equalsIgnoreCase("2")) {
            viewHolder.mTvState.setText("商品出库");
        } else if (data.getStatus().equalsIgnoreCase("3")) {
            viewHolder.mTvState.setText("等待收货");
        } else if (data.getStatus().equalsIgnoreCase("4")) {
            viewHolder.mTvState.setText("完成");
        } else {
            viewHolder.mTvState.setText("");
        }


        // Pay shows only for status "0" and evaluate only for "4"; every other status hides both.
        // For example, status "4" gives the label 完成, hides pay and shows evaluate.
        if (data.getStatus().equalsIgnoreCase("0")) {
            viewHolder.mTvPay.setVisibility(View.VISIBLE);
            viewHolder.mTvPingjia.setVisibility(View.GONE);
        }else if (data.getStatus().equalsIgnoreCase("4")) {
            viewHolder.mTvPay.setVisibility(View.GONE);
            viewHolder.mTvPingjia.setVisibility(View.VISIBLE);
        }else {
            viewHolder.mTvPingjia.setVisibility(View.GONE);
            viewHolder.mTvPay.setVisibility(View.GONE);
        }
        // The order is stored on each button so the shared listeners can tell which row was
        // tapped; tags and listeners are set on every bind because the row may be recycled.
        viewHolder.mTvPay.setTag(data);
        viewHolder.mTvPay.setOnClickListener(activity.payOnClickListener);

        viewHolder.mTvPingjia.setTag(data);
        viewHolder.mTvPingjia.setOnClickListener(activity.evaluateOnClickListener);
        return convertView;
    }

    /**
     * Caches a row's child views so getView can rebind without searching the layout again.
     */
    class ViewHolder {
        ImageView mIvImg;
        TextView mTvType;
        TextView mTvMoney;
        TextView mTvContent;
        TextView mTvTime;
        TextView mTvState;
        TextView mTvPay;
        TextView mTvPingjia;
    }
}
