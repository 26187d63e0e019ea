/*
 * Renders the signed-in home screen: an image carousel of ads, a grid of feature shortcuts, a list
 * banner, and a label showing the user's current community with a popup for switching it. Each
 * onResume reloads the ads, and when the user is signed in it also reloads the bound communities
 * and the list banner. Community fetches fill boundCommunities, which setUnity turns into the
 * label text and which the lazily built popup lists after removing duplicates. Choosing a popup
 * entry asks the server to make it the default, then rewrites the stored login info and updates
 * the label. Grid, carousel and shop clicks either launch activities, switch MainActivity tabs, or
 * open a web page with a POST body built from the stored sign-in info.
 */
package cn.com.jalmebex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.jalmebex.MainActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.ShopWebActivity;
import cn.com.jalmebex.TitleBaseFragment;
import cn.com.jalmebex.loader.GlideImageBannerLoader;
import cn.com.jalmebex.request.AdsBannerRequest;
import cn.com.jalmebex.request.AdsRequest;
import cn.com.jalmebex.request.ArticlesRequest;
import cn.com.jalmebex.request.DefaultCommunityRequest;
import cn.com.jalmebex.request.FindByBindRootRequest;
import cn.com.jalmebex.request.resp.AdsBannerBean;
import cn.com.jalmebex.request.resp.AdsResp;
import cn.com.jalmebex.request.resp.ArticlesResp;
import cn.com.jalmebex.request.resp.DefaultCommunityResp;
import cn.com.jalmebex.request.resp.FindByBindRootResp;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.ui.control.ControlActivity;
import cn.com.jalmebex.ui.home.more.MoreMenuActivity;
import cn.com.jalmebex.ui.news.details.NewsDetailsActivity;
import cn.com.jalmebex.ui.service.ServiceContentActivity;
import cn.com.jalmebex.ui.sign.SignActivity;
import cn.com.jalmebex.ui.voucher.VoucherListActivity;
import cn.com.jalmebex.utils.AuthUtil;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.view.NoScrollGridView;
import cn.elviren.lib.app.view.NoScrollListView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class HomeFragment extends TitleBaseFragment {

    private HomeAdapter homeAdapter;
    private NoScrollGridView mGridView;
    private NoScrollListView absBannerListView;
    private LinearLayout mLlUnity;
    private TextView mTvUnityName;
    /**
     * Built on first tap of the community label and set back to null on dismiss, so the next tap
     * rebuilds it from the current boundCommunities.
     */
    private QMUIListPopup mListPopup;

    private HomeListAdapter homeListAdapter;
    private AbsBannerAdapter mAbsBannerAdapter;

    /**
     * Static, so it is shared by every instance of this fragment; initViews clears it before
     * adding the placeholder drawable.
     */
    public static List<Integer> images = new ArrayList<>();
    private Banner banner;

    /**
     * Stays null until the first successful community fetch, and setUnity does nothing while it is
     * null; initListPopupIfNeed removes duplicates from this list in place.
     */
    private List<FindByBindRootResp.DataBean> boundCommunities = null;
    /**
     * Carousel ad rows, indexed by the carousel's click position; null until fetchAdsData
     * succeeds.
     */
    private List< AdsResp.data>dataList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Wires the views, adapters and click listeners, then starts the carousel with one local image
     * that is shown until the ads arrive.
     */
    @Override
    protected void initViews(View contentView) {
        getTitleHeaderBar().setVisibility(View.GONE);
        getvLine().setVisibility(View.GONE);
        banner = contentView.findViewById(R.id.banner);
        mGridView = contentView.findViewById(R.id.grid_view);
        mLlUnity = contentView.findViewById(R.id.ll_unity);
        mTvUnityName = contentView.findViewById(R.id.tv_unity_name);

        absBannerListView = contentView.findViewById(R.id.absBannerListView);
        tvNoLogin = contentView.findViewById(R.id.tvNoLogin);

        homeAdapter = new HomeAdapter(getActivity());
        mGridView.setAdapter(homeAdapter);

        homeListAdapter = new HomeListAdapter(getActivity());
        mAbsBannerAdapter = new AbsBannerAdapter(getActivity());
        absBannerListView.setAdapter(mAbsBannerAdapter);
        iniListener(contentView);

        // Clearing first stops the static list from gaining one more copy of the placeholder each
        // time a new view is created.
        images.clear();
        //本地图片例子
        images.add(R.drawable.home_page_image);
        setBannerView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Runs on every resume, so returning from sign-in or another screen reloads the data; ads load
     * even when the user is signed out.
     */
    @Override
    public void onResume(){
        super.onResume();
        fetchAdsData();
        if (LocalSaveUtils.isSiginIn(getActivity())) {
            // false means no progress dialog appears for this background refresh.
            fetchXQData(false);
            fetchAdsBannerData();
            tvNoLogin.setVisibility(View.GONE);
        } else {
            tvNoLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the community label text. If there is no stored user, the row is hidden. If the
     * first stored community id matches a bound community, ignoring case, that community's name is
     * shown; otherwise the placeholder prompt is shown. Example: stored id "c7" with bound ids
     * ["C7", "d2"] matches "C7" and shows its name.
     */
    public void setUnity(){
        if(boundCommunities != null){
            LoginResp loginResp = LocalSaveUtils.fetchUserInfo(getActivity());
            if (loginResp != null) {
                if (loginResp.getSingleObject().getSysCommunityVoListBean() != null && loginResp.getSingleObject().getSysCommunityVoListBean().size() > 0){

                    boolean isHave = false;

                    String communityName = "";

                    for (FindByBindRootResp.DataBean dataBean : boundCommunities) {
                        // Only the first entry of the stored community list is compared; the loop
                        // stops at the first match.
                        if (dataBean.getCommunityId().equalsIgnoreCase(loginResp.getSingleObject().getSysCommunityVoListBean().get(0).getCommunityId())){
                            isHave = true;
                            communityName = dataBean.getCommunityName();
                            break;
                        }
                    }

                    if (isHave) {
                        mLlUnity.setVisibility(View.VISIBLE);
                        mTvUnityName.setText(communityName);
                    } else {
                        mLlUnity.setVisibility(View.VISIBLE);
                        mTvUnityName.setText("请选择");
                    }
                }else{
                    mLlUnity.setVisibility(View.VISIBLE);
                    mTvUnityName.setText("请选择");
                }
            } else {
                mLlUnity.setVisibility(View.GONE);
            }
        }


    }

    private TextView tvNoLogin;

    /**
     * Registers click handlers for the grid, the community label, and the fixed shortcut views in
     * the layout.
     */
    protected void iniListener(View contentView) {

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are maps; the keys read here are needLogin, class, tab and name,
                // tried in that order: class first, then tab, then name.
                HashMap<String,Object> map = (HashMap<String,Object>) parent.getItemAtPosition(position);
                // needLogin is unboxed directly, so each grid item map must carry a Boolean under
                // that key.
                if((Boolean)map.get("needLogin")){
                    if(!LocalSaveUtils.isSiginIn(getActivity())){
                        launchActivity(SignActivity.class, null);

                    }else{
                        if(map.get("class") != null) {
                            launchActivity((Class) map.get("class"), null);
                        }else if(map.get("tab") != null){
                            // In the login-required branch, tab -1 opens ControlActivity. In the
                            // branch below, -1 does nothing.
                            if((int)map.get("tab") != -1){
                                ((MainActivity)getActivity()).refresh((int)map.get("tab"));
                            }else{
                                launchActivity(ControlActivity.class, null);
                            }
                        }else if(map.get("name").toString().equalsIgnoreCase("更多")){
                            // Request code 1001 is the one onActivityResult checks to read the
                            // chosen tab.
                            launchActivityByCode(MoreMenuActivity.class,null,1001);
                        }else if(map.get("name").toString().equalsIgnoreCase("物业缴费")){
                            Intent intent = new Intent();
                            // The first element of the stored sign-in info is sent as the phone
                            // query parameter.
                            String[] signInInfo = LocalSaveUtils.fetchSignInInfo(getActivity());
                            intent.setClass(getActivity(), ShopWebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "物业缴费");
                            bundle.putString("url", "http://community-shop.example/a/remote/getUserInfo.ws?phone="+signInInfo[0]);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(map.get("name").toString().equalsIgnoreCase("商城购物")){
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ShopWebActivity.class);

                            // A TreeMap keeps the keys sorted, so the body is built in the order
                            // account, address, nickname, outOfficeId, password, whatever order
                            // they were put in.
                            TreeMap<String, String> mapData = new TreeMap<>();
                            LoginResp.singleObject data = LocalSaveUtils.fetchUserInfo(getActivity()).getSingleObject();
                            String[] signInInfo = LocalSaveUtils.fetchSignInInfo(getActivity());
                            mapData.put("nickname", data.getName());
                            mapData.put("account", signInInfo[0]);
                            mapData.put("password", signInInfo[1]);
                            // address is added only when the stored community list has at least
                            // one entry; otherwise the key is left out of the body.
                            if (data.getSysCommunityVoListBean() != null && data.getSysCommunityVoListBean().size() != 0) {
                                mapData.put("address", data.getSysCommunityVoListBean().get(0).getCombinationName());
                            }
                            mapData.put("outOfficeId", data.getOfficeId());
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "帮到家商城");
                            bundle.putString("url", "https://community-shop.example/shop/mobileAccount/doRegister");
                            bundle.putString("post", AuthUtil.buildQueryStr(mapData,true));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else {
                            toastWarning("暂未上线，敬请期待");
                        }
                    }
                }else{
                    if(map.get("class") != null) {
                        launchActivity((Class) map.get("class"), null);
                    }else if(map.get("tab") != null){
                        if((int)map.get("tab") != -1){
                            ((MainActivity)getActivity()).refresh((int)map.get("tab"));
                        }
                    }else if(map.get("name").toString().equalsIgnoreCase("更多")){
                        launchActivityByCode(MoreMenuActivity.class,null,1001);
                    }else {
                        toastWarning("暂未上线，敬请期待");
                    }
                }
            }
        });
        mLlUnity.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The popup is only offered once at least one bound community has been fetched; a
                // null or empty list shows a warning instead.
                if (boundCommunities != null && boundCommunities.size() > 0) {
                    initListPopupIfNeed();
                    mListPopup.setAnimStyle(3);
                    mListPopup.setPreferredDirection(1);
                    mListPopup.show(v);
                } else {
                    toastWarning("您还没有绑定小区");
                }
            }
        });

        contentView.findViewById(R.id.iv_lqzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(VoucherListActivity.class, null);
            }
        });

        // Builds the same POST body and target page as the grid's shop entry, but asks the user to
        // sign in with a toast instead of opening SignActivity.
        contentView.findViewById(R.id.ll_sc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LocalSaveUtils.isSiginIn(getActivity())) {
                    toastWarning("请先登录");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShopWebActivity.class);

                    TreeMap<String, String> map = new TreeMap<>();
                    LoginResp.singleObject data = LocalSaveUtils.fetchUserInfo(getActivity()).getSingleObject();
                    String[] signInInfo = LocalSaveUtils.fetchSignInInfo(getActivity());
                    map.put("nickname", data.getName());
                    map.put("account", signInInfo[0]);
                    map.put("password", signInInfo[1]);
                    if (data.getSysCommunityVoListBean() != null && data.getSysCommunityVoListBean().size() != 0) {
                        map.put("address", data.getSysCommunityVoListBean().get(0).getCombinationName());
                    }
                    map.put("outOfficeId", data.getOfficeId());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "帮到家商城");
                    bundle.putString("url", "https://community-shop.example/shop/mobileAccount/doRegister");
                    bundle.putString("post", AuthUtil.buildQueryStr(map,true));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Switches MainActivity to tab index 1.
        contentView.findViewById(R.id.ll_jzfw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).refresh(1);
            }
        });

        contentView.findViewById(R.id.ll_znjj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toastWarning("暂未上线，敬请期待");
            }
        });

    }

    /**
     * Builds the popup only when none exists, and removes duplicate community ids before building
     * it.
     */
    private void initListPopupIfNeed() {
        if (mListPopup == null) {
            //数组去重
            for(int i = 0 ; i < boundCommunities.size() - 1 ; i++){
                for(int j = boundCommunities.size() - 1 ; j > i ; j--){
                    if(boundCommunities.get(j).getCommunityId().equalsIgnoreCase(boundCommunities.get(i).getCommunityId())){
                        boundCommunities.remove(j);
                    }
                }
            }
            // The popup rows come from the deduplicated list in the same order, so a popup
            // position is also an index into boundCommunities.
            List<String> data = new ArrayList<>();
            for (FindByBindRootResp.DataBean dataBean : boundCommunities) {
                data.add(dataBean.getCommunityName());
            }
            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, data);
            mListPopup = new QMUIListPopup(getContext(), 2, adapter);
            // The popup is 130dp wide and 200dp high.
            mListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 130), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Relies on popup positions lining up with boundCommunities, which holds
                    // because the rows were built from this same list.
                    fetchDefaultData(boundCommunities.get(position));
                }
            });
            mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mListPopup = null;
                }
            });
        }
    }

    /**
     * Loads articles into homeListAdapter; errors are ignored and the adapter keeps its previous
     * contents.
     */
    public void fetchData(){
        ArticlesRequest mRequest = new ArticlesRequest(getActivity(), new HttpEventListener<ArticlesResp>() {
            @Override
            public void onRequestFinish(ArticlesResp resp) {
                homeListAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int errorCode, String message) {

            }
        });
        mRequest.fetchData(1, 5);
    }

    /**
     * Fetches the user's bound communities, stores them in boundCommunities, and refreshes the
     * label. isShow controls the progress dialog, which is dismissed on both the success path and
     * the failure path.
     */
    public void fetchXQData(boolean isShow){
        if (isShow) {
            showDLG();
        }
        FindByBindRootRequest mRequest = new FindByBindRootRequest(getActivity(), new HttpEventListener<FindByBindRootResp>() {
            @Override
            public void onRequestFinish(FindByBindRootResp resp) {
                if (isShow) {
                    disMissDLG();
                }
                boundCommunities = resp.getData();
                setUnity();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                if (isShow) {
                    disMissDLG();
                }
                // The alert's only action calls fetchXQData(true), so every retry shows the
                // progress dialog, and a failed retry raises the alert again.
                showAlert("获取小区信息");
            }
        });
        mRequest.fetchData();
    }

    /**
     * Every alert raised through this method offers only a retry button, and that button reloads
     * the community list.
     */
    @Override
    protected void showAlert(String msg) {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle(R.string.title_alert)
                .setMessage(msg)
                .addAction("重新获取", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        fetchXQData(true);
                    }
                })
                .show();
    }

    /**
     * Asks the server to make the chosen community the default. On a non-empty reply, the stored
     * login info's community list is replaced with the returned rows, the label is set and the
     * popup is closed. On an empty reply, only the progress dialog is dismissed, and the label and
     * popup stay as they were.
     */
    public void fetchDefaultData(FindByBindRootResp.DataBean data){
        showDlgWithMsg("正在切换小区");
        DefaultCommunityRequest mRequest = new DefaultCommunityRequest(getActivity(), new HttpEventListener<DefaultCommunityResp>() {
            @Override
            public void onRequestFinish(DefaultCommunityResp resp) {
                disMissDLG();
                if ( resp.getData() != null && resp.getData().size() > 0){
                    //本地存储信息
                    LoginResp loginResp = LocalSaveUtils.fetchUserInfo(getActivity());
                    // Login info stored without a house list gets an empty one to fill.
                    if (loginResp.getSingleObject().getSysCommunityVoListBean() == null) {
                        loginResp.getSingleObject().setSysCommunityVoListBean(new ArrayList<LoginResp.singleObject.sysCommunityVoListBean>());
                    }
                    // Clearing before refilling makes the stored list match the server reply
                    // exactly, so setUnity later compares against the new first entry.
                    loginResp.getSingleObject().getSysCommunityVoListBean().clear();
                    for (DefaultCommunityResp.DataBean dataBean : resp.getData()) {
                        LoginResp.singleObject.sysCommunityVoListBean community = new LoginResp.singleObject.sysCommunityVoListBean();
                        community.setId(dataBean.getId());
                        community.setBuildingId(dataBean.getBuildingId());
                        community.setCommunityId(dataBean.getCommunityId());
                        community.setCommunityName(dataBean.getCommunityName());
                        community.setRoomId(dataBean.getRoomId());
                        community.setUnitId(dataBean.getUnitId());
                        community.setCombinationName(dataBean.getCombinationName());
                        loginResp.getSingleObject().getSysCommunityVoListBean().add(community);
                    }
                    // The updated login info must be saved before leaving, because setUnity and
                    // the shop pages read it back through LocalSaveUtils.
                    LocalSaveUtils.saveUser(getActivity(), loginResp);
                    // The label uses the name from the selected popup row, not from the server
                    // reply.
                    mTvUnityName.setText(data.getCommunityName());
                    // The popup may already be dismissed (and the field cleared) by a touch outside it.
                    if (mListPopup != null) {
                        mListPopup.dismiss();
                    }
                    // Cleared even if the dismiss listener already did this, so the next tap
                    // always builds a fresh popup.
                    mListPopup = null;
                }
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                disMissDLG();
                showHttpResponseError(errorCode, message);
            }
        });
        mRequest.fetchDefaultData(data.getCommunityId());
    }

    /**
     * Handles the More menu's result: with RESULT_OK and request code 1001, the int extra "tab"
     * picks the MainActivity tab to show.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                ((MainActivity)getActivity()).refresh(data.getExtras().getInt("tab"));
            }
        }
    }

    /**
     * Loads the carousel ads. Failures are ignored, so the placeholder image, or the previous ads,
     * stay in place and dataList keeps its old value.
     */
    public void fetchAdsData(){
        //广告信息
        AdsRequest mRequest = new AdsRequest(getActivity(), new HttpEventListener<AdsResp>() {
            @Override
            public void onRequestFinish(AdsResp resp) {
                // dataList is set in the same callback as banner.update, so click positions index
                // into the rows whose images are shown.
                dataList = resp.getData();
                    List<String> url = new ArrayList<>();
                    for (AdsResp.data data: resp.getData()){
                        // Each ad's image path is appended to a fixed host prefix to form the
                        // carousel URL.
                        url.add("http://community-shop.example/"+data.getImage());
                    }
                    banner.update(url);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
            }
        });
        mRequest.fetchData();
    }

    /**
     * Loads the list banner into mAbsBannerAdapter; errors are ignored. onResume only calls this
     * when the user is signed in.
     */
    public void fetchAdsBannerData(){
        //广告信息
        AdsBannerRequest mRequest = new AdsBannerRequest(getActivity(), new HttpEventListener<AdsBannerBean>() {
            @Override
            public void onRequestFinish(AdsBannerBean resp) {
                mAbsBannerAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int errorCode, String message) {
            }
        });
        mRequest.fetchData();
    }

    /**
     * Sets up and starts the carousel with the placeholder images. Clicks are handled by ad type:
     * "1" opens a product page, "2" opens an article, "3" opens a shop web page, and any other
     * type does nothing.
     */
    public void setBannerView(){
        //设置样式，里面有很多种样式可以自己都看看效果
        banner.setImages(this.images)
                .setBannerStyle(1)
                .setImageLoader(new GlideImageBannerLoader())
                .setBannerAnimation(DepthPageTransformer.class)
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // Before the ads load, dataList is null, so taps on the placeholder image
                        // do nothing.
                        if (dataList != null){
                            Bundle bundle = new Bundle();
                            if (dataList.get(position).getType().equalsIgnoreCase("1")){
                                bundle.putString("id",dataList.get(position).getShopId());
                                bundle.putString("salePrice",dataList.get(position).getShopPrice());
                                bundle.putString("productName",dataList.get(position).getTitle());
                                bundle.putString("remarks1",dataList.get(position).getRemarks1());
                                bundle.putString("pic", dataList.get(position).getImage());
                                launchActivity(ServiceContentActivity.class, bundle);
                            }else if (dataList.get(position).getType().equalsIgnoreCase("2")){
                                bundle.putString("title",dataList.get(position).getArticleTitle());
                                bundle.putString("createBy",dataList.get(position).getArticleCreateBy());
                                bundle.putString("createDate",dataList.get(position).getArticleCreateDate());
                                bundle.putString("id",dataList.get(position).getArticleId());
                                bundle.putString("image",dataList.get(position).getImage());
                                bundle.putString("articleUrl",dataList.get(position).getArticleUrl());
                                bundle.putString("descriptions",dataList.get(position).getDescriptions());
                                launchActivity(NewsDetailsActivity.class, bundle);
                            }else if (dataList.get(position).getType().equalsIgnoreCase("3")){
                                // shop links need the stored user info
                                if (!LocalSaveUtils.isSiginIn(getActivity())) {
                                    toastWarning("请先登录");
                                    return;
                                }
                                // Builds the same sorted POST body as the shop entries but without
                                // outOfficeId; the page title and URL come from the ad row rather
                                // than being fixed.
                                TreeMap<String, String> map = new TreeMap<>();
                                LoginResp.singleObject data = LocalSaveUtils.fetchUserInfo(getActivity()).getSingleObject();
                                String[] signInInfo = LocalSaveUtils.fetchSignInInfo(getActivity());
                                map.put("nickname", data.getName());
                                map.put("account", signInInfo[0]);
                                map.put("password", signInInfo[1]);
                                if (data.getSysCommunityVoListBean() != null && data.getSysCommunityVoListBean().size() != 0) {
                                    map.put("address", data.getSysCommunityVoListBean().get(0).getCombinationName());
                                }
                                bundle.putString("title", dataList.get(position).getTitle());
                                bundle.putString("url", dataList.get(position).getUrl());
                                bundle.putString("post", AuthUtil.buildQueryStr(map,true));
                                launchActivity(ShopWebActivity.class, bundle);
                            }
                        }
                    }
                }).start();
    }
}
