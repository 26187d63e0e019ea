/*
 * Hosts four bottom tabs (home, service, community, me), each backed by a fragment created on
 * first selection and afterwards hidden or shown in the same container rather than replaced, so
 * each keeps its state. The service tab and the control button require sign-in; a signed-out user
 * is sent to SignActivity instead. On first launch it starts the guide with request code 1001 and
 * checks for a new version only after the guide returns OK; otherwise it checks at once. Update
 * downloads end in downloadComplete, which installs the APK and asks for the install-packages
 * permission on Android 8 and later when it is not yet granted.
 */
package cn.com.jalmebex;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.jalmebex.request.TongJiRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.ui.community.CommunityFragment;
import cn.com.jalmebex.ui.control.ControlActivity;
import cn.com.jalmebex.ui.guide.GuideActivity;
import cn.com.jalmebex.ui.home.HomeFragment;
import cn.com.jalmebex.ui.me.MeFragment;
import cn.com.jalmebex.ui.service.ServiceNewFragment;
import cn.com.jalmebex.ui.sign.SignActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private TextView mHomeText;
    private TextView mServiceText;
    private TextView mCommunityText;
    private TextView mMeText;
    private HomeFragment mHomeFragment;
    private ServiceNewFragment mServiceNewFragment;
    private CommunityFragment mCommunityFragment;
    private MeFragment mMeFragment;
    /**
     * 0 home, 1 service, 2 community, 3 me; set only when a selection is actually applied.
     */
    private int currentTabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before setTabSelection, which calls setSelected on them.
        iniViews();
        if (!LocalSaveUtils.isGuide(this)) {
            launchActivityByCode(GuideActivity.class, null, 1001);
        } else {
            checkNewVersion(false);
        }
        // The manager must exist before setTabSelection(0) begins a transaction.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        currentTabIndex = 0;
        setTabSelection(0);
        // The TongJiRequest is sent only for a signed-in user.
        if (LocalSaveUtils.isSiginIn(this)) {
            Tongji();
        }
    }

    public void iniViews() {
        mHomeText = findViewById(R.id.home_text);
        mServiceText = findViewById(R.id.service_text);
        mCommunityText = findViewById(R.id.community_text);
        mMeText = findViewById(R.id.me_text);
        findViewById(R.id.me_layout).setOnClickListener(this);
        findViewById(R.id.community_layout).setOnClickListener(this);
        findViewById(R.id.service_layout).setOnClickListener(this);
        findViewById(R.id.home_layout).setOnClickListener(this);
        findViewById(R.id.iv_control).setOnClickListener(this);
    }

    /**
     * Lets other code switch tabs; it passes through the same sign-in gate as a tap.
     */
    public void refresh(int position) {
        setTabSelection(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_layout:
                // Tapping the tab already shown does nothing, avoiding a redundant transaction.
                if (currentTabIndex != 0) {
                    setTabSelection(0);
                }
                break;
            case R.id.service_layout:
                if (currentTabIndex != 1) {
                    setTabSelection(1);
                }
                break;
            case R.id.iv_control:
                if (!LocalSaveUtils.isSiginIn(this))
                    launchActivity(SignActivity.class, null);
                else
                    launchActivity(ControlActivity.class, null);
                break;
            case R.id.community_layout:
                if (currentTabIndex != 2) {
                    setTabSelection(2);
                }
                break;
            case R.id.me_layout:
                if (currentTabIndex != 3) {
                    setTabSelection(3);
                }
                break;
        }
    }

    public void setTabSelection(int index) {
        // Example: signed out, tapping service launches SignActivity, leaves currentTabIndex on
        // the previous tab and commits no transaction.
        if (index == 1 && !LocalSaveUtils.isSiginIn(this)) {
            launchActivity(SignActivity.class, null);
        } else {
            currentTabIndex = index;
            // All highlights are cleared and every existing fragment is hidden first, then only
            // the chosen one is highlighted and added or shown, so one tab is visible. An index
            // outside 0 to 3 leaves all hidden but still updates currentTabIndex.
            clearSelection();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragments(transaction);
            switch (index) {
                case 0:
                    mHomeText.setSelected(true);
                    if (mHomeFragment == null) {
                        mHomeFragment = new HomeFragment();
                        transaction.add(R.id.content, mHomeFragment, "HomeFragment");
                    } else {
                        transaction.show(mHomeFragment);
                    }
                    break;
                case 1:
                    mServiceText.setSelected(true);
                    if (mServiceNewFragment == null) {
                        mServiceNewFragment = new ServiceNewFragment();
                        transaction.add(R.id.content, mServiceNewFragment, "ServiceNewFragment");
                    } else {
                        transaction.show(mServiceNewFragment);
                    }
                    break;
                case 2:
                    mCommunityText.setSelected(true);
                    if (mCommunityFragment == null) {
                        mCommunityFragment = new CommunityFragment();
                        transaction.add(R.id.content, mCommunityFragment, "CommunityFragment");
                    } else {
                        transaction.show(mCommunityFragment);
                    }
                    break;
                case 3:
                    mMeText.setSelected(true);
                    if (mMeFragment == null) {
                        mMeFragment = new MeFragment();
                        transaction.add(R.id.content, mMeFragment, "MeFragment");
                    } else {
                        transaction.show(mMeFragment);
                    }
                    break;
                default:
                    break;
            }
            // Committing with state loss allowed avoids an IllegalStateException when this runs
            // after state is saved; in that case the change may not survive a restore.
            transaction.commitAllowingStateLoss();
        }
    }


    private void clearSelection() {
        mHomeText.setSelected(false);
        mServiceText.setSelected(false);
        mCommunityText.setSelected(false);
        mMeText.setSelected(false);
    }


    private void hideFragments(FragmentTransaction transaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment);
        }
        if (mServiceNewFragment != null) {
            transaction.hide(mServiceNewFragment);
        }
        if (mCommunityFragment != null) {
            transaction.hide(mCommunityFragment);
        }
        if (mMeFragment != null) {
            transaction.hide(mMeFragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1001 matches the guide launch in onCreate; the version check runs only when the
            // guide finishes with RESULT_OK.
            if (requestCode == 1001) {
                checkNewVersion(false);
            }
        }
    }

    /**
     * Fires the request; its listener takes no action on either success or error.
     */
    public void Tongji() {
        new TongJiRequest(this, new HttpEventListener<CommResp>() {
            @Override
            public void onRequestFinish(final CommResp resp) {
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
            }
        }).fetchData();
    }

    @Override
    public void downloadComplete(String file) {
        super.downloadComplete(file);
        mDownloadProgressDialog.dismiss();
        apkFile = new File(file);
        String apkName = apkFile.getName();
        // Takes the text after the last dot, compared ignoring case: "update.APK" gives "APK" and
        // installs. A name with no dot makes lastIndexOf return -1, so the whole name is compared.
        String suf = apkName.substring(apkName.lastIndexOf(".") + 1);
        if (suf.equalsIgnoreCase("apk")) {
            // From Android 8 installing a downloaded APK needs the user-granted install-packages
            // permission; when it is missing, this only requests it and does not install here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean permission = getPackageManager().canRequestPackageInstalls();
                if (permission) {
                    installAPK(this, apkFile);
                } else {
                    ActivityCompat.requestPermissions(
                            this, new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL);
                }
            } else {
                installAPK(this, apkFile);
            }
        }
    }

    @Override
    public void downloadError(String errorMsg) {
        super.downloadError(errorMsg);
        // The progress dialog is closed before the error toast so the message is not left behind
        // it.
        mDownloadProgressDialog.dismiss();
        toastError(errorMsg);
    }
}
