/*
 * Binds the signed-in user to a house through three picks and an SMS check. Picking a community
 * from a bottom sheet sets parentId, which VillageActivity receives so the user can pick a room;
 * that room's result supplies the room id and the phone the code is sent to. The relation comes
 * from a checkable dialog, and isVal gates the bind request on all five fields. A successful bind
 * appends the house to the login info in LocalSaveUtils and returns RESULT_OK. TimeCount keeps the
 * code button disabled for two minutes after each successful send.
 */
package cn.com.jalmebex.ui.house;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.BindCommunitySaveRequest;
import cn.com.jalmebex.request.CommunityRequest;
import cn.com.jalmebex.request.MobileCodeRequest;
import cn.com.jalmebex.request.resp.BindCommunityResp;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.request.resp.CommunityResp;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.ui.house.village.VillageActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;

public class AddHouseActivity extends TitleBaseActivity implements View.OnClickListener {

    private LinearLayout mLlUserInfo;
    private TextView mTvHouseName, mTvUnityName, mTvRelation, mTvPhone;
    private Button mBtCode, mBtnBinding;
    private EditText mEdUserName, mEdCode;
    /**
     * Countdown started after each SMS is sent and cancelled in onDestroy.
     */
    private TimeCount time;


    /**
     * Cache of the community list: null means it has not been fetched, so the first tap loads it
     * and later taps reuse it, while an empty list only shows a notice.
     */
    private List<CommunityResp.DataBean> mXQDataBean = null;

    /**
     * Id of the chosen community, taken from the sheet item's tag and passed to VillageActivity as
     * "parentId" so the room list belongs to that community.
     */
    private String parentId = "";

    /**
     * Relation row last picked, so the dialog reopens with it checked.
     */
    private int checkedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_house);
        initView();
    }

    @Override
    protected void initView() {
        setHeaderTitle("房屋绑定");
        // 120000 ms in total with 1000 ms ticks gives a 120-second lock on the code button.
        time = new TimeCount(120000, 1000);
        mTvUnityName = findViewById(R.id.tv_unity_name);
        mTvHouseName = findViewById(R.id.tv_house_name);
        mLlUserInfo = findViewById(R.id.ll_user_info);
        mTvRelation = findViewById(R.id.tv_relation);
        mTvPhone = findViewById(R.id.tv_phone);
        mBtCode = findViewById(R.id.bt_code);
        mEdUserName = findViewById(R.id.ed_user_name);
        mEdCode = findViewById(R.id.ed_code);
        mBtnBinding = findViewById(R.id.btn_binding);


        findViewById(R.id.ll_unity).setOnClickListener(this);
        findViewById(R.id.ll_house).setOnClickListener(this);
        findViewById(R.id.ll_relation).setOnClickListener(this);
        //手机号中间四位显示为*
        mTvPhone.setText(LocalSaveUtils.fetchUserInfo(this).getSingleObject().getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));


        mBtCode.setOnClickListener(this);
        mBtnBinding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_unity://选择小区
                if (mXQDataBean == null) {
                    fetchXQData(true);
                } else {
                    if (mXQDataBean.size() == 0) {
                        toastSuccess("未查到数据");
                    } else {
                        showXQBottomSheetList();
                    }
                }
                break;
            case R.id.ll_house: {//选择房屋
                Bundle bundle = new Bundle();
                bundle.putString("parentId", parentId);
                launchActivityByCode(VillageActivity.class, bundle, 1001);
            }
            break;
            case R.id.ll_relation://选择业主关系
                showGXBottomSheetList();
                break;
            case R.id.bt_code://发送验证码
                // The phone tag is set only when a room comes back from VillageActivity, so no
                // code can be requested before a room is picked; the masked text shown here is
                // never sent.
                if (mTvPhone.getTag() == null || TextUtils.isEmpty(mTvPhone.getTag().toString())) {
                    toastWarning("手机号码不能为空");
                    return;
                }
                sendMobileCode();
                break;
            case R.id.btn_binding://绑定
                // isVal shows its own warning, so a failed check just stops here.
                if (!isVal()) return;
                fetchData();
                break;
            default:
                break;
        }
    }


    //---------------------------校验用户填写---------------------------
    public boolean isVal() {
        // Checks run in screen order and stop at the first empty field, so at most one warning
        // appears per tap; the result is true only when all five fields have text.
        boolean isVal = false;
        if (TextUtils.isEmpty(mTvUnityName.getText()))
            toastWarning("请选择小区");
        else if (TextUtils.isEmpty(mTvHouseName.getText()))
            toastWarning("请选择房号");
        else if (TextUtils.isEmpty(mEdUserName.getText()))
            toastWarning("请输入您的姓名");
        else if (TextUtils.isEmpty(mTvRelation.getText()))
            toastWarning("请选择您也业主的关系");
        else if (TextUtils.isEmpty(mEdCode.getText()))
            toastWarning("请输入短信校验码");
        else
            isVal = true;

        return isVal;
    }
    //-------------------------------获取小区数据----------------------------------------

    /**
     * 获取小区列表
     */
    public void fetchXQData(boolean isShow) {
        // isShow controls both the progress dialog and whether the result is shown; with false the
        // list is only cached and errors are dropped silently.
        if (isShow) showDLG();
        CommunityRequest mRequest = new CommunityRequest(this, new HttpEventListener<CommunityResp>() {

            @Override
            public void onRequestFinish(CommunityResp resp) {
                // The list is cached even when isShow is false, so the next tap on the community
                // row can open the sheet without a request.
                mXQDataBean = resp.getData();
                if (isShow) {
                    disMissDLG();
                    if (resp.getData() == null || resp.getData().size() == 0)
                        toastSuccess("未查到数据");
                    else
                        showXQBottomSheetList();
                }
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                if (isShow) {
                    disMissDLG();
                    showHttpResponseError(errorCode, message);
                }
            }
        });

        mRequest.fetchData(parentId);
    }

    /**
     * 显示小区列表
     */
    private void showXQBottomSheetList() {

        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);

        for (CommunityResp.DataBean data : mXQDataBean) {
            // Each item's tag is the community id, which the click handler receives as tag.
            builder.addItem(data.getName(), data.getId());
        }
        builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                dialog.dismiss();
                // position indexes mXQDataBean directly because the items were added in list
                // order.
                mTvUnityName.setText(mXQDataBean.get(position).getName());
                mTvUnityName.setTag(tag);

                parentId = tag;

                // A new community makes the chosen room and its phone stale, so both are cleared
                // and the user-info block is hidden until a new room is picked.
                mTvHouseName.setText("");
                mTvHouseName.setTag("");
                mLlUserInfo.setVisibility(View.GONE);
            }
        });
        builder.build().show();
    }


    //--------------------------选择房号-----------------------------


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from VillageActivity (request 1001) is handled; a cancelled pick
        // leaves the earlier room as it was.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            CommunityResp.DataBean dataBean = (CommunityResp.DataBean) data.getSerializableExtra("data");
            mTvHouseName.setText(dataBean.getName());
            mTvHouseName.setTag(dataBean.getId());
            // The raw phone goes into the tag for sendMobileCode and the text gets the masked
            // form, e.g. 12345678901 shows as 123****8901, while a value with no 11-digit run is
            // shown unchanged.
            mTvPhone.setTag(dataBean.getPhone());
            mTvPhone.setText(dataBean.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            mLlUserInfo.setVisibility(View.VISIBLE);
        }
    }

    //--------------------------选择业主关系--------------------------
    private void showGXBottomSheetList() {
        // Items come from the arr_relation resource; the chosen string itself, not its index, is
        // what the bind request sends.
        final String[] items = getResources().getStringArray(R.array.arr_relation);
        new QMUIDialog.CheckableDialogBuilder(this)
                .setCheckedIndex(checkedIndex)
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkedIndex = which;
                        mTvRelation.setText(items[which]);
                    }
                })
                .show();
    }

    //-------------------------------绑定------------------------------
    public void fetchData() {
        showDLG();
        BindCommunitySaveRequest mRequest = new BindCommunitySaveRequest(this, new HttpEventListener<BindCommunityResp>() {

            @Override
            public void onRequestFinish(BindCommunityResp bindResp) {
                disMissDLG();
                toastSuccess("绑定成功");
                // If the reply has no single object, only the success toast appears and the screen
                // stays open.
                if (bindResp.getSingleObject() != null) {
                    LoginResp loginResp = LocalSaveUtils.fetchUserInfo(AddHouseActivity.this);
                    // The stored login info takes the company, proprietor and office ids returned
                    // for this binding, replacing any earlier values.
                    loginResp.getSingleObject().setCompanyId(bindResp.getSingleObject().getCompanyId());
                    loginResp.getSingleObject().setProprietorId(bindResp.getSingleObject().getProprietorsId());
                    loginResp.getSingleObject().setOfficeId(bindResp.getSingleObject().getOfficeId());
                    LoginResp.singleObject.sysCommunityVoListBean house = new LoginResp.singleObject.sysCommunityVoListBean();
                    house.setId(bindResp.getSingleObject().getId());
                    house.setCommunityName(bindResp.getSingleObject().getCommunityName());
                    house.setCommunityId(bindResp.getSingleObject().getCommunityId());
                    house.setBuildingId(bindResp.getSingleObject().getBuildingId());
                    house.setUnitId(bindResp.getSingleObject().getUnitId());
                    house.setRoomId(bindResp.getSingleObject().getRoomId());
                    house.setRoomName(bindResp.getSingleObject().getRoomName());
                    house.setCombinationName(bindResp.getSingleObject().getCombinationName());
                    // The new house is stored after those already stored, so the first binding
                    // stays entry 0, the one HouseDetailsActivity treats as in use. Login info
                    // stored without a house list gets an empty one to fill.
                    if (loginResp.getSingleObject().getSysCommunityVoListBean() == null) {
                        loginResp.getSingleObject().setSysCommunityVoListBean(new ArrayList<LoginResp.singleObject.sysCommunityVoListBean>());
                    }
                    loginResp.getSingleObject().getSysCommunityVoListBean().add(house);
                    LocalSaveUtils.saveUser(AddHouseActivity.this, loginResp);
                    // RESULT_OK tells HouseListActivity to reload its list.
                    setResult(RESULT_OK);
                    finish();
                }

            }

            @Override
            public void onResponseError(int errorCode, String message) {
                disMissDLG();
                showHttpResponseError(errorCode, message);
            }
        });

        // The room id comes from the tag set in onActivityResult; isVal checked the room text,
        // which is set together with the tag.
        mRequest.fetchData(mTvHouseName.getTag().toString(), mEdUserName.getText().toString(), mTvRelation.getText().toString(), mEdCode.getText().toString());
    }

    //-------------------------------发送验证码------------------------------
    public void sendMobileCode() {
        showDlgWithMsg("正在发送短信");
        MobileCodeRequest mRequest = new MobileCodeRequest(this, new HttpEventListener<CommResp>() {

            @Override
            public void onRequestFinish(CommResp resp) {
                disMissDLG();
                toastSuccess(resp.getMessage());
                // The countdown starts only after the server accepts the send, so a failed send
                // leaves the button usable.
                AddHouseActivity.this.time.start();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                disMissDLG();
                showHttpResponseError(errorCode, message);
            }
        });

        mRequest.fetchBindMobileCodeData(mTvPhone.getTag().toString());
    }

    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise keep updating the button after the activity is gone.
        time.cancel();
        super.onDestroy();
    }

    /*定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mBtCode.setText("重新获取");
            mBtCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            mBtCode.setClickable(false);
            // Integer division floors, so 45900 ms left shows 45秒.
            mBtCode.setText((millisUntilFinished / 1000) + "秒");
        }
    }


}
