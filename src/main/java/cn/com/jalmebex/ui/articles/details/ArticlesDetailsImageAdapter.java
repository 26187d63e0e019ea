/*
 * setList keeps the caller's list and redraws the grid. getView builds or reuses a plain ImageView
 * for each cell and has Glide load the item's path into it.
 */
package cn.com.jalmebex.ui.articles.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Image cells of a grid: each ImageItem's path (an http address or a local file) shown square-cropped.
 */
public class ArticlesDetailsImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list, not a copy; it is null until setList, which getCount reports as
     * zero cells.
     */
    private ArrayList<ImageItem> mList;

    public ArticlesDetailsImageAdapter(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<ImageItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are bare ImageViews, so a recycled view is cast back and only new ones get styled.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFDDDDDD);
            // Sets a fixed height of 96 dp in pixels: at density 2.0 that is 192 px, with the
            // width filling the grid column.
            int size = (int) (96 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        }
        Glide.with(context).load(getItem(position).path).into(imageView);
        return imageView;
    }
}
