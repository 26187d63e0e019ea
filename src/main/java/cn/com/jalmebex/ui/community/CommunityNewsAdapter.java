/*
 * Shows a list of article summaries, each row with a title, an author, a date and an optional
 * picture loaded by Glide. Until setList hands in a list, the list stays null and the adapter
 * reports zero rows. setList keeps the list by reference and redraws at once.
 */
package cn.com.jalmebex.ui.community;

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

public class CommunityNewsAdapter  extends BaseAdapter {

  private Context context;

  private List<ArticlesResp.DataBean> mList;

  private LayoutInflater mLayoutInflater;

  public CommunityNewsAdapter(Context context) {
    this.mLayoutInflater = LayoutInflater.from(context);
    this.context = context;
  }

  /**
   * Passing null empties the view, since getCount then returns 0.
   */
  public void setList(List<ArticlesResp.DataBean> list){
    this.mList = list;
    this.notifyDataSetChanged();
  }


  @Override
  public int getCount() {
    return mList == null ? 0 : mList.size();
  }

  @Override
  public ArticlesResp.DataBean getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    if(convertView == null){
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
      holder = new ViewHolder();
      holder.mTvTitle = convertView.findViewById(R.id.tv_title);
      holder.mTvData = convertView.findViewById(R.id.tv_data);
      holder.mIvImage = convertView.findViewById(R.id.iv_image);
      holder.mTvCreate = convertView.findViewById(R.id.tv_create);
      convertView.setTag(holder);
    }else{
      holder = (ViewHolder)convertView.getTag();
    }

    ArticlesResp.DataBean item = getItem(position);
    holder.mTvTitle.setText(item.getTitle());
    holder.mTvCreate.setText(item.getCreateBy());
    holder.mTvData.setText(item.getCreateDate());
    // Visibility is set on both branches because rows are recycled: a row that showed a picture
    // must be hidden again when it is reused for an article without one.
    if (!TextUtils.isEmpty(item.getImage())){
      holder.mIvImage.setVisibility(View.VISIBLE);
      // The stored image value is a relative path, joined to a fixed media host prefix before
      // loading. Glide is tied to the adapter's context rather than the row's.
      Glide.with(context).load("http://media.example/" + item.getImage()).into(holder.mIvImage);
    } else {
      holder.mIvImage.setVisibility(View.GONE);
    }
    return convertView;
  }

  class ViewHolder {

    TextView mTvTitle;

    TextView mTvData;

    TextView mTvCreate;

    ImageView mIvImage;

  }

}
