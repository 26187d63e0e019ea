/*
 * Property-fee screen with two tabs, a fee list and a payment record, switched by a MagicIndicator
 * that shows or hides fragments in R.id.content. On start it loads the user's houses from the
 * server, and the first house becomes the current houseId/houseName, which are public fields. An
 * empty house list shows a warning and closes the screen. Tapping the house label opens a bottom
 * sheet of all houses; choosing one updates the current house and refreshes the fee list fragment
 * if it is visible. Each fragment is created on its first selection and is only shown or hidden
 * after that.
 */
package cn.com.jalmebex.ui.property;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.FeeRequest;
import cn.com.jalmebex.request.resp.FeeResp;
import cn.com.jalmebex.ui.property.fra.PayListFragment;
import cn.com.jalmebex.ui.property.fra.PayRecordFragment;
import cn.elviren.lib.app.http.HttpEventListener;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 物业缴费
 */
public class PropertyActivity extends TitleBaseActivity {
    private MagicIndicator magicIndicator;
    /**
     * With no ViewPager, this helper moves the indicator highlight whenever a tab is switched by
     * hand.
     */
    private FragmentContainerHelper mFragmentContainerHelper = new FragmentContainerHelper();
    private PayListFragment mPayListFragment;
    private PayRecordFragment mPayRecordFragment;
    /**
     * Titles in tab order; position 0 is the fee list and 1 is the record, matching the cases in
     * setTabSelection.
     */
    private List<String> indicatorLists = new ArrayList<>();
    private TextView mTvHost;
    /**
     * The tab currently shown, so that tapping the selected tab again does not run another
     * transaction.
     */
    private int currentTabIndex = 0;
    /**
     * The current house; both fields stay empty until the first non-empty server response.
     */
    public String houseId = "";
    public String houseName = "";
    /**
     * Stays null until a non-empty response arrives, and the house picker checks it before
     * opening.
     */
    private FeeResp respData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);
        initView();
        // initView runs first so that the label and the first tab's fragment exist before the
        // response callback writes to them.
        fetchUserData();
    }

    @Override
    protected void initView() {
        setHeaderTitle("物业缴费");
        magicIndicator = findViewById(R.id.magic_indicator);
        mTvHost = findViewById(R.id.tv_host);
        indicatorLists.add("物业费");
        indicatorLists.add("缴费记录");
        initIndicator();
        mTvHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label before the houses have loaded does nothing.
                if (respData != null) {
                    showBottomSheetList();
                }
            }
        });
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode combined with the weight of 1 returned by getTitleWeight makes the two
        // titles share the width equally.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return indicatorLists == null ? 0 : indicatorLists.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#919191"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FF4E00"));
                simplePagerTitleView.setText(indicatorLists.get(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the indicator first, then switches the fragment to match.
                        mFragmentContainerHelper.handlePageSelected(index);
                        onSelectFragment(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                linePagerIndicator.setColors(Color.parseColor("#FF4E00"));
                return linePagerIndicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        mFragmentContainerHelper.attachMagicIndicator(magicIndicator);
        // Highlights tab 0 and adds its fragment, in step with currentTabIndex starting at 0.
        mFragmentContainerHelper.handlePageSelected(0);
        setTabSelection(currentTabIndex);
    }

    public void onSelectFragment(int index) {
        switch (index) {
            case 0:
                // Skips the transaction when the tab is already showing; indexes other than 0 and
                // 1 are ignored.
                if (currentTabIndex != 0) {
                    setTabSelection(0);
                }
                break;
            case 1:
                if (currentTabIndex != 1) {
                    setTabSelection(1);
                }
                break;
        }
    }

    public void setTabSelection(int index) {
        currentTabIndex = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides every existing fragment before adding or showing the chosen one, so exactly one is
        // visible at a time.
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (mPayListFragment == null) {
                    mPayListFragment = new PayListFragment();
                    // The first selection adds the fragment under a tag; later selections only
                    // show it, so its state is kept.
                    transaction.add(R.id.content, mPayListFragment, "mPayListFragment");
                } else {
                    transaction.show(mPayListFragment);
                }
                break;
            case 1:
                if (mPayRecordFragment == null) {
                    mPayRecordFragment = new PayRecordFragment();
                    transaction.add(R.id.content, mPayRecordFragment, "mPayRecordFragment");
                } else {
                    transaction.show(mPayRecordFragment);
                }
                break;
        }
        // Allows the commit even after state has been saved, accepting that this switch may be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mPayListFragment != null) {
            transaction.hide(mPayListFragment);
        }
        if (mPayRecordFragment != null) {
            transaction.hide(mPayRecordFragment);
        }
    }


    public void fetchUserData() {
        showDLG();
        FeeRequest mRequest = new FeeRequest(this, new HttpEventListener<FeeResp>() {
            @Override
            public void onRequestFinish(FeeResp resp) {
                disMissDLG();
                // An empty list means there is nothing to pay, so the screen warns and closes.
                if (resp.getData().size() > 0) {
                    respData = resp;
                    mTvHost.setText(resp.getData().get(0).getHouseName());
                    houseId = resp.getData().get(0).getHouseId();
                    houseName = resp.getData().get(0).getHouseName();
                    // Only a fee list that is on screen is told to reload for the new house.
                    if (mPayListFragment != null && mPayListFragment.isVisible()) {
                        mPayListFragment.fetchData();
                    }
                } else {
                    toastWarning("当前没有需要缴费的信息");
                    finish();
                }
            }

            @Override
            public void onResponseError(int code, String message) {
                disMissDLG();
                showHttpResponseError(code, message);
            }
        });
        mRequest.fetchUserData();
    }

    private void showBottomSheetList() {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        for (FeeResp.DataBean data :
                respData.getData()) {
            // Item text is the house name and its tag is the house id; click positions index the
            // same respData list in the same order.
            builder.addItem(data.getHouseName(), data.getHouseId());
        }
        builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                dialog.dismiss();
                mTvHost.setText(respData.getData().get(position).getHouseName());
                // The chosen house id is also kept on the label as its tag.
                mTvHost.setTag(tag);
                houseId = respData.getData().get(position).getHouseId();
                houseName = respData.getData().get(position).getHouseName();
                if (mPayListFragment != null && mPayListFragment.isVisible()) {
                    mPayListFragment.fetchData();
                }
            }
        });
        builder.build().show();
    }

    /**
     * Returns the first visible fragment in the support manager's list, or null when none is
     * visible.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
