// Stand-in for Banner 1.x (com.youth.banner, youth5201314): an auto-playing image carousel on a
// ViewPager; images are shown through the given ImageLoader, style 1 adds a row of circle dots.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    /** setBannerStyle value: a circle dot per image. */
    public static final int CIRCLE_INDICATOR = 1;
    /**
     * The library's default interval is 2000 ms (BannerConfig.TIME), and setDelayTime can change
     * it; this stub has no setDelayTime and always waits 3000 ms.
     */
    private static final long DELAY_MS = 3000;

    private final List<Object> mImages = new ArrayList<>();
    private final ViewPager mPager;
    private final LinearLayout mDots;
    private int mStyle;
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private boolean mStarted;

    private final Runnable mPlay = new Runnable() {
        @Override
        public void run() {
            int count = mImages.size();
            if (count > 1) {
                // Autoplay here steps back from the last image to image 0 with an animated
                // setCurrentItem, so the pager scrolls back across every page; the library's
                // Banner pads its pages so the loop carries on without that backward scroll, and
                // it also pauses autoplay while the banner is touched, which this stub never does.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
                postDelayed(this, DELAY_MS);
            }
        }
    };

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView view = mImageLoader.createImageView(getContext());
            mImageLoader.displayImage(getContext(), mImages.get(position), view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        int pad = dp(8);
        mDots.setPadding(pad, pad, pad, pad);
        addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    public Banner setImages(List<?> imageUrls) {
        mImages.clear();
        mImages.addAll(imageUrls);
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        mStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            Log.e("Banner", "cannot create " + transformer, e);
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner start() {
        mStarted = true;
        if (mPager.getAdapter() == null) {
            mPager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        buildDots();
        removeCallbacks(mPlay);
        postDelayed(mPlay, DELAY_MS);
        return this;
    }

    /** Replaces the images and starts again from the first one. */
    public void update(List<?> imageUrls) {
        setImages(imageUrls);
        if (mStarted) {
            start();
            mPager.setCurrentItem(0, false);
            markDot(0);
        }
    }

    private void buildDots() {
        mDots.removeAllViews();
        int count = mImages.size();
        // Only style 1 (circle dots) draws anything in this stub; the library's other indicator
        // styles, such as numbers or titles, show no indicator here.
        mDots.setVisibility(mStyle == CIRCLE_INDICATOR && count > 1 ? VISIBLE : GONE);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = lp.rightMargin = dp(3);
            mDots.addView(dot, lp);
        }
        markDot(mPager.getCurrentItem());
    }

    private void markDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : 0x88888888);
            mDots.getChildAt(i).setBackground(d);
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarted) {
            removeCallbacks(mPlay);
            postDelayed(mPlay, DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mPlay);
        super.onDetachedFromWindow();
    }
}
