/*
 * Shows a three-page swipe guide built in code, one coloured TextView per page, and reveals the
 * start button on the last page. The button records that the guide was seen and returns RESULT_OK
 * to the caller.
 */
package cn.com.jalmebex.ui.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.jalmebex.BaseActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.utils.LocalSaveUtils;

/**
 * 引导页: 首次启动时由 MainActivity 打开, 看完后记下已引导并返回 RESULT_OK
 */
public class GuideActivity extends BaseActivity {
    private static final String[] PAGES = {"智慧社区\n\n社区服务 一手掌握", "物业缴费 报事报修\n\n足不出户 轻松办理",
            "门禁钥匙 邻里互动\n\n智慧生活 从这里开始"};
    /**
     * Gives each page its background, read by the same index as PAGES, so it needs at least as
     * many entries.
     */
    private static final int[] COLORS = {0xFF0DB9EE, 0xFF2EAD6B, 0xFFFF8A00};

    private Button mBtnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mBtnStart = findViewById(R.id.btn_start);
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so matching is by
                // identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setText(PAGES[position]);
                page.setGravity(Gravity.CENTER);
                // The size is in sp, the unit the one-argument setTextSize uses.
                page.setTextSize(22);
                page.setTextColor(Color.WHITE);
                page.setBackgroundColor(COLORS[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 shows the button. The listener runs on page
                // changes, so before any swipe the button keeps the visibility the layout gives
                // it.
                mBtnStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button stores the seen flag and sets RESULT_OK.
                LocalSaveUtils.saveGuide(GuideActivity.this, true);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
