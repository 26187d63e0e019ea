/*
 * Shows one product as a screen with two tabs, goods and reviews, plus a back button and a share
 * button. initIndicator builds the tab strip, and each title click drives two things:
 * FragmentContainerHelper, which moves the indicator, and onSelectFragment/setTabSelection, which
 * swap the content. currentTabIndex is shared state that lets a click on the tab already open do
 * nothing. Each tab fragment is created on its first selection and is afterwards only hidden or
 * shown, so its state is kept between switches. The share button builds its content from the
 * intent extras "id", "productName", "remarks1" and "pic", which the launching screen must supply.
 */
package cn.com.jalmebex.ui.service;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.jalmebex.BaseActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.ui.service.fra.EvaluateFragmnet;
import cn.com.jalmebex.ui.service.fra.WaresFragment;
import cn.sharesdk.onekeyshare.OnekeyShare;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ServiceContentActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    //顶部的标签指示器
    private MagicIndicator magicIndicator;
    /**
     * There is no ViewPager behind the indicator, so this helper only changes the indicator's
     * selected tab when handlePageSelected is called by hand.
     */
    private FragmentContainerHelper mFragmentContainerHelper = new FragmentContainerHelper();
    /**
     * The array length sets how many tabs the adapter reports; index 0 maps to WaresFragment and
     * index 1 to EvaluateFragmnet in setTabSelection.
     */
    private String[] indicatorLists = new String[]{"商品", "评价"};

    /**
     * Stays null until tab 0 is first selected; after that the same instance is only hidden and
     * shown.
     */
    private WaresFragment mWaresFragment;
    /**
     * Stays null until tab 1 is first selected, the same lazy pattern as mWaresFragment.
     */
    private EvaluateFragmnet mEvaluateFragmnet;
    //当前Fragment
    private int currentTabIndex = 0;

    private ImageButton mBtnBack;
    private ImageView mIvShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_content);

        initView();
    }


    /**
     * fragmentManager must be assigned before initIndicator runs, because initIndicator ends with
     * setTabSelection(0), which begins a transaction on it.
     */
    protected void initView(){
        fragmentManager = getSupportFragmentManager();
        magicIndicator = findViewById(R.id.magic_indicator);
        mBtnBack=findViewById(R.id.btn_back);
        mIvShare=findViewById(R.id.iv_share);
        initIndicator();
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
    }
    /**
     * The title link and the click-through link both add the "id" extra to the same server detail
     * path. The image link is the server root followed by the "pic" extra, so "pic" is expected to
     * be a relative path.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();

        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(getIntent().getExtras().getString("productName"));
        oks.setTitleUrl("http://shop.example/a/life/shopLifeService/getShopLifeDetail.ws?id="+getIntent().getExtras().getString("id"));
        // 分享文本
        oks.setText(getIntent().getExtras().getString("remarks1"));
        //分享网络图片
        oks.setImageUrl("http://shop.example/"+getIntent().getExtras().getString("pic"));//网络图片url
        //网友点进链接后，可以看到分享的详情
        oks.setUrl("http://shop.example/a/life/shopLifeService/getShopLifeDetail.ws?id="+getIntent().getExtras().getString("id"));
        //启动分享GUI
        oks.show(this);

    }
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width. Because getTitleWeight returns 1.0
        // for each tab, the two tabs take half the width each.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return indicatorLists == null ? 0 : indicatorLists.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // As the selection moves, this title blends from gray to the focus color instead
                // of jumping between them.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.GRAY);
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(ServiceContentActivity.this, R.color.focus_tab_color));
                simplePagerTitleView.setText(indicatorLists[index]);
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click updates the indicator first and then the content, so both
                        // stay on the same index.
                        mFragmentContainerHelper.handlePageSelected(index);
                        onSelectFragment(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_MATCH_EDGE makes the underline span the whole width of the selected title.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                linePagerIndicator.setColors(ContextCompat.getColor(ServiceContentActivity.this, R.color.focus_tab_color));
                return linePagerIndicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        mFragmentContainerHelper.attachMagicIndicator(magicIndicator);
        // Sets the initial state by hand. onSelectFragment(0) would do nothing here, because
        // currentTabIndex already starts at 0.
        mFragmentContainerHelper.handlePageSelected(0);
        // Calls setTabSelection directly, which adds WaresFragment as the first visible content.
        setTabSelection(0);
    }


    /**
     * Skips re-selecting the tab already open, so no empty hide/show transaction runs. For
     * example, tapping the goods tab while it is shown changes nothing.
     */
    public void onSelectFragment(int index) {
        switch (index) {
            case 0:
                if (currentTabIndex != 0)
                    setTabSelection(0);
                break;
            case 1:
                if (currentTabIndex != 1)
                    setTabSelection(1);
                break;
            case 2:
                if (currentTabIndex != 2)
                    setTabSelection(2);
                break;
        }
    }

    /**
     * 进行fragment的切换
     */
    public void setTabSelection(int index) {
        // The index is recorded before the transaction is built, so onSelectFragment sees the new
        // tab even before the commit takes effect.
        currentTabIndex = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides every fragment already added, so only the one shown or added below is visible.
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (mWaresFragment == null) {
                    mWaresFragment = new WaresFragment();
                    // The first selection adds the fragment under a tag, so it can later be found
                    // with findFragmentByTag.
                    transaction.add(R.id.content, mWaresFragment,"mWaresFragment");
                } else {
                    transaction.show(mWaresFragment);
                }
                break;
            case 1:
                if (mEvaluateFragmnet == null) {
                    mEvaluateFragmnet = new EvaluateFragmnet();
                    transaction.add(R.id.content, mEvaluateFragmnet,"mEvaluateFragmnet");
                } else {
                    transaction.show(mEvaluateFragmnet);
                }

                break;

        }
        // commitAllowingStateLoss lets a tab switch commit even after the activity has saved its
        // state. The cost is that such a switch may be missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 每次切换的时候，需要隐藏其他fragment，否则会重叠
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks are needed because fragments are created lazily. On the very first call both
        // are null, and nothing is hidden.
        if (mWaresFragment != null) {
            transaction.hide(mWaresFragment);
        }
        if (mEvaluateFragmnet != null) {
            transaction.hide(mEvaluateFragmnet);
        }
    }
}
