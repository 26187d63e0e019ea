/*
 * Shows the grid of menu entries built by MoreMenuAdapter and turns a tap into navigation. Each
 * entry is a map whose "needLogin", "class", "tab" and "name" keys are checked in that order to
 * choose between opening an activity, returning a tab index to the calling activity and finishing,
 * opening ShopWebActivity with a built address or form body, or showing a not-yet-available
 * warning. Entries that need login send users with no saved sign-in to SignActivity instead.
 * Account, password and user profile come from LocalSaveUtils.
 */
package cn.com.jalmebex.ui.home.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.ShopWebActivity;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.ui.control.ControlActivity;
import cn.com.jalmebex.ui.sign.SignActivity;
import cn.com.jalmebex.utils.AuthUtil;
import cn.com.jalmebex.utils.LocalSaveUtils;

import java.util.HashMap;
import java.util.TreeMap;

public class MoreMenuActivity extends TitleBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_more_menu);

        // Runs after setContentView because initView looks up the grid inside that layout.
        this.initView();
    }

    @Override
    protected void initView() {
        this.setHeaderTitle("全部");

        final GridView mGridView = this.findViewById(R.id.grid_view);
        final MoreMenuAdapter moreMenuAdapter = new MoreMenuAdapter(this);
        mGridView.setAdapter(moreMenuAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Grid items are the adapter's HashMaps; "needLogin" is unboxed directly, which
                // works because every entry built by the adapter sets it.
                final HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if ((Boolean) map.get("needLogin")) {
                    if (!LocalSaveUtils.isSiginIn(MoreMenuActivity.this)) {
                        MoreMenuActivity.this.launchActivity(SignActivity.class, null);
                    } else {
                        // A "class" entry wins over "tab" and "name", so an entry with both never
                        // reaches the tab handling.
                        if (map.get("class") != null) {
                            MoreMenuActivity.this.launchActivity((Class) map.get("class"), null);
                        } else {
                            if (map.get("tab") != null) {
                                // The -1 tab value opens an activity here instead of being passed
                                // back as a tab.
                                if ((int) map.get("tab") == -1) { // 门禁
                                    MoreMenuActivity.this.launchActivity(ControlActivity.class, null);
                                } else {
                                    // Any other tab value goes back to the starting activity as
                                    // the "tab" result extra, and this screen closes.
                                    final Intent intent = new Intent();
                                    intent.putExtra("tab", (int) map.get("tab"));
                                    MoreMenuActivity.this.setResult(Activity.RESULT_OK, intent);
                                    MoreMenuActivity.this.finish();
                                }
                            } else {
                                // Entries with neither class nor tab are routed by their display
                                // name, so these strings must match the adapter's names, ignoring
                                // case.
                                if (map.get("name").toString().equalsIgnoreCase("物业缴费")) {

                                    final Intent intent = new Intent();
                                    // Index 0 of the sign-in info is the account and index 1 the
                                    // password, as the shop form below also uses them.
                                    final String[] signInInfo = LocalSaveUtils.fetchSignInInfo(MoreMenuActivity.this);
                                    intent.setClass(MoreMenuActivity.this, ShopWebActivity.class);
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("title", "物业缴费");
                                    // The account is appended raw, so account "abc" gives an
                                    // address ending in getUserInfo.ws?phone=abc.
                                    bundle.putString("url", "http://service.example/a/remote/getUserInfo.ws?phone="
                                                                    + signInInfo[0]);
                                    intent.putExtras(bundle);
                                    MoreMenuActivity.this.startActivity(intent);

                                } else if (map.get("name").toString().equalsIgnoreCase("商城购物")
                                                || map.get("name").toString().equalsIgnoreCase("邻里美厨")) {

                                    final Intent intent = new Intent();
                                    intent.setClass(MoreMenuActivity.this, ShopWebActivity.class);

                                    // TreeMap keeps its keys in sorted order whenever it is
                                    // iterated: account, address, nickname, outOfficeId, password.
                                    final TreeMap<String, String> mapData = new TreeMap<String, String>();

                                    // Only reached when signed in; the stored user info is read
                                    // without a null check.
                                    final LoginResp.singleObject user = LocalSaveUtils
                                                                    .fetchUserInfo(MoreMenuActivity.this)
                                                                    .getSingleObject();

                                    final String[] signInInfo = LocalSaveUtils.fetchSignInInfo(MoreMenuActivity.this);
                                    mapData.put("nickname", user.getName());
                                    mapData.put("account", signInInfo[0]);
                                    mapData.put("password", signInInfo[1]);

                                    // The address is taken from the user's first community only,
                                    // and the key is left out entirely when the user has none.
                                    if ((user.getSysCommunityVoListBean() != null)
                                            && (user.getSysCommunityVoListBean().size() != 0)) {
                                        mapData.put("address",
                                                        user
                                                                                    .getSysCommunityVoListBean().get(0)
                                                                                                    .getCombinationName());
                                    }
                                    mapData.put("outOfficeId", user.getOfficeId());

                                    final Bundle bundle = new Bundle();
                                    bundle.putString("title", "帮到家商城");
                                    bundle.putString("url", "https://service.example/shop/mobileAccount/doRegister");
                                    // The fields are handed over as a "post" string rather than
                                    // joined to the address, so ShopWebActivity receives them
                                    // separately.
                                    bundle.putString("post", AuthUtil.buildQueryStr(mapData, true));
                                    intent.putExtras(bundle);
                                    MoreMenuActivity.this.startActivity(intent);
                                } else {
                                    // Names not matched above fall through to this warning instead
                                    // of navigating.
                                    MoreMenuActivity.this.toastWarning("暂未上线，敬请期待");
                                }
                            }
                        }
                    }
                } else {
                    // Without the login requirement a class opens directly and a tab is returned,
                    // but a tab of -1 does nothing on this path.
                    if (map.get("class") != null) {
                        MoreMenuActivity.this.launchActivity((Class) map.get("class"), null);
                    } else {
                        if (map.get("tab") != null) {
                            if ((int) map.get("tab") != -1) {
                                final Intent intent = new Intent();
                                intent.putExtra("tab", (int) map.get("tab"));
                                MoreMenuActivity.this.setResult(Activity.RESULT_OK, intent);
                                MoreMenuActivity.this.finish();
                            }
                        } else {
                            MoreMenuActivity.this.toastWarning("暂未上线，敬请期待");
                        }
                    }
                }
            }
        });

    }
}
