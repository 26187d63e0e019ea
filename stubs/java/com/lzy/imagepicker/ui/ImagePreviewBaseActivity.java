// Stand-in for lzy ImagePicker's ImagePreviewBaseActivity (com.lzy.imagepicker.ui): a full-screen,
// swipeable view of the ImageItems under ImagePicker.EXTRA_IMAGE_ITEMS, opening at
// ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, shown through ImagePicker's ImageLoader, with "n/total"
// above. Tapping an image closes it.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImagePreviewBaseActivity extends Activity {
    protected ArrayList<ImageItem> mImageItems;
    protected int mCurrentPosition;
    protected ViewPager mViewPager;
    protected TextView mTitleCount;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (mImageItems == null) {
            mImageItems = new ArrayList<>();
        }
        mCurrentPosition = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(this);
        root.addView(mViewPager);
        mTitleCount = new TextView(this);
        mTitleCount.setTextColor(Color.WHITE);
        mTitleCount.setTextSize(18);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mTitleCount.setPadding(pad, pad, pad, pad);
        root.addView(mTitleCount, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain ImageView, so a preview cannot be pinch-zoomed. The
                // library's preview pages can be zoomed.
                ImageView view = new ImageView(ImagePreviewBaseActivity.this);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImagePicker.getInstance().getImageLoader().displayImage(ImagePreviewBaseActivity.this,
                        mImageItems.get(position).path, view, dm.widthPixels, dm.heightPixels);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                showCount();
            }
        });
        mViewPager.setCurrentItem(mCurrentPosition, false);
        showCount();
    }

    private void showCount() {
        mTitleCount.setText((mCurrentPosition + 1) + "/" + mImageItems.size());
    }
}
