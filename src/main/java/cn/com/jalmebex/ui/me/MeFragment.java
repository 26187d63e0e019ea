/*
 * Shows the signed-in user's name and login name, or a sign-in prompt, and routes taps on the menu
 * rows to their screens. showUser reads the saved login each time the fragment resumes or is shown
 * again, so a login made elsewhere appears on return. onClick opens settings for anyone and sends
 * every other tap to sign-in while signed out.
 */
package cn.com.jalmebex.ui.me;

import android.view.View;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseFragment;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.ui.house.HouseListActivity;
import cn.com.jalmebex.ui.order.OrderActivity;
import cn.com.jalmebex.ui.property.PropertyActivity;
import cn.com.jalmebex.ui.setting.SettingActivity;
import cn.com.jalmebex.ui.sign.SignActivity;
import cn.com.jalmebex.ui.voucher.MyVoucherListActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;

/**
 * 我的: 当前用户, 我的房屋、物业缴费、我的订单、我的优惠券、设置; 未登录时去登录
 */
public class MeFragment extends TitleBaseFragment implements View.OnClickListener {
    private TextView mTvUserName, mTvUserPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initViews(View view) {
        setHeaderTitle("我的");
        showBackView(false);
        mTvUserName = view.findViewById(R.id.tv_user_name);
        mTvUserPhone = view.findViewById(R.id.tv_user_phone);
        view.findViewById(R.id.ll_user).setOnClickListener(this);
        view.findViewById(R.id.tv_house).setOnClickListener(this);
        view.findViewById(R.id.tv_property).setOnClickListener(this);
        view.findViewById(R.id.tv_order).setOnClickListener(this);
        view.findViewById(R.id.tv_voucher).setOnClickListener(this);
        view.findViewById(R.id.tv_setting).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    /**
     * A fragment shown again after being hidden gets no onResume, so the user line is refreshed
     * here too.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        LoginResp resp = LocalSaveUtils.fetchUserInfo(getActivity());
        // Both the sign-in flag and the saved user info must be present; if either is missing, the
        // prompt texts are shown.
        if (LocalSaveUtils.isSiginIn(getActivity()) && resp != null) {
            mTvUserName.setText(resp.getSingleObject().getName());
            mTvUserPhone.setText(resp.getSingleObject().getLoginName());
        } else {
            mTvUserName.setText("登录/注册");
            mTvUserPhone.setText("登录后查看房屋、缴费和订单");
        }
    }

    @Override
    public void onClick(View v) {
        // Settings is checked before the sign-in test so it stays open to signed-out users.
        if (v.getId() == R.id.tv_setting) {
            launchActivity(SettingActivity.class, null);
        } else if (!LocalSaveUtils.isSiginIn(getActivity())) {
            launchActivity(SignActivity.class, null);
        } else if (v.getId() == R.id.tv_house) {
            launchActivity(HouseListActivity.class, null);
        } else if (v.getId() == R.id.tv_property) {
            launchActivity(PropertyActivity.class, null);
        } else if (v.getId() == R.id.tv_order) {
            launchActivity(OrderActivity.class, null);
        } else if (v.getId() == R.id.tv_voucher) {
            launchActivity(MyVoucherListActivity.class, null);
        }
    }
}
