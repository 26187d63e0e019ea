/*
 * Binds neighbourhood article beans to list rows: avatar, author, community, time, a two-colour
 * category and content line, an image grid and a praise icon. The owning activity hands over its
 * list through setList, and recycled rows reuse a ViewHolder kept in the view tag. Tapping a grid
 * image opens a preview screen with that row's images. Tapping the praise icon sends the icon, the
 * bean and the wanted state back to the activity's fetchZanData, which updates all three once the
 * server succeeds.
 */
package cn.com.jalmebex.ui.articles;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.jalmebex.R;
import cn.com.jalmebex.loader.ImagePreviewDelActivity;
import cn.com.jalmebex.request.resp.LinliArticlesResp;
import cn.com.jalmebex.ui.articles.details.ArticlesDetailsImageAdapter;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.view.CircleImageView;
import cn.elviren.lib.app.view.NoScrollGridView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ArticlesAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Null until the first setList; setList keeps the caller's reference, so the activity's later
     * changes show after the next notify.
     */
    private List<LinliArticlesResp.DataBean> mList;
    private ArticlesListActivity activity;

    public ArticlesAdapter(ArticlesListActivity activity) {
        mLayoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setList(List<LinliArticlesResp.DataBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means no data has arrived yet, so no rows are drawn.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public LinliArticlesResp.DataBean getItem(int position) {
        // Not null-checked; the list view only asks for positions below getCount, which is zero
        // while the list is null.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Views are looked up once per inflated row, and recycled rows take them from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.from(parent.getContext()).inflate(R.layout.item_articles_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mIvHeader = convertView.findViewById(R.id.iv_header);
            viewHolder.mTvUserName = convertView.findViewById(R.id.tv_user_name);
            viewHolder.mTvAdress = convertView.findViewById(R.id.tv_adress);
            viewHolder.mTvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.mTvDes = convertView.findViewById(R.id.tv_des);
            viewHolder.mGridView = convertView.findViewById(R.id.grid_view);
            viewHolder.mIvZhan = convertView.findViewById(R.id.iv_zhan);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LinliArticlesResp.DataBean data = getItem(position);
        // Both branches set the avatar, so a recycled row never keeps the previous article's
        // picture.
        if (!TextUtils.isEmpty(data.getCreatePhoto())) {
            Glide.with(activity)
                    .load("http://images.example/" + data.getCreatePhoto())
                    .error(R.drawable.ic_def_header)
                    .into(viewHolder.mIvHeader);
        } else {
            viewHolder.mIvHeader.setImageResource(R.drawable.ic_def_header);
        }
        viewHolder.mTvUserName.setText(data.getCreateByName());
        viewHolder.mTvAdress.setText(data.getCommunityName());
        viewHolder.mTvTime.setText(data.getCreateTime());

        // The category is wrapped in # and shown orange, and the content is shown grey; both are
        // HTML-encoded, so text like "a<b" displays literally instead of as markup, and null
        // content becomes empty.
        String content = "<font color=\"#FF9D05\">" + TextUtils.htmlEncode("#" + data.getCategoryName() + "#") + "</font><font color=\"#4c4c4c\">" + TextUtils.htmlEncode(TextUtils.isEmpty(data.getContent()) ? "" : data.getContent()) + "</font>";
        CharSequence charSequence;
        // API 24 and above take an explicit mode; older versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            charSequence = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            charSequence = Html.fromHtml(content);
        }

        viewHolder.mTvDes.setText(charSequence);

        // A fresh image adapter on each bind keeps a recycled row from showing the previous
        // article's images; setList is skipped when the article has no images.
        ArticlesDetailsImageAdapter imageAdapter = new ArticlesDetailsImageAdapter(activity);
        viewHolder.mGridView.setAdapter(imageAdapter);
        final ArrayList<ImageItem> images = new ArrayList<>();
        if (!TextUtils.isEmpty(data.getImage())) {
            // Image names are comma-separated, and blank pieces are dropped, so "a.jpg,,b.jpg"
            // gives two items.
            String[] imgs = data.getImage().split(",");
            for (String img : imgs) {
                if (!TextUtils.isEmpty(img)) {
                    ImageItem item = new ImageItem();
                    item.path = "http://images.example/" + img;
                    images.add(item);
                }
            }
            imageAdapter.setList(images);
        }

        // The listener captures this row's images; its position is the tapped grid cell, sent as
        // the selected index.
        viewHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentPreview = new Intent(activity, ImagePreviewDelActivity.class);
                intentPreview.putExtra("extra_image_items", images);
                intentPreview.putExtra("selected_image_position", position);
                intentPreview.putExtra("extra_from_items", true);
                activity.startActivity(intentPreview);
            }
        });

        // Only "0" means not praised; any other value shows the filled icon. The tag records the
        // current state for the click handler below.
        if (data.getIsPraise().equalsIgnoreCase("0")) {
            viewHolder.mIvZhan.setImageResource(R.drawable.ic_price_f);
            viewHolder.mIvZhan.setTag(0);
        } else {
            viewHolder.mIvZhan.setImageResource(R.drawable.ic_price);
            viewHolder.mIvZhan.setTag(1);
        }
        viewHolder.mIvZhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users only get a toast asking them to sign in, and no request is
                // sent.
                if (!LocalSaveUtils.isSiginIn(activity)) {
                    Toast.makeText(activity, "登录后才能点赞", Toast.LENGTH_LONG).show();
                } else {
                    ImageView imageView = (ImageView) v;
                    // The icon is not changed here; fetchZanData changes it only after the server
                    // accepts.
                    int tag = (int) v.getTag();
                    if (tag == 0) {
                        activity.fetchZanData(imageView, data, 1);
                    }else {
                        activity.fetchZanData(imageView, data, 0);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Holds one row's views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        CircleImageView mIvHeader;
        TextView mTvUserName;
        TextView mTvAdress;
        TextView mTvTime;
        TextView mTvDes;
        NoScrollGridView mGridView;
        ImageView mIvZhan;
    }
}
