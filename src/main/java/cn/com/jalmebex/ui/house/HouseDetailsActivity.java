/*
 * Shows one bound house from the extras HouseListActivity sends (community, room, covered and
 * shared area, room id) and lets the user unbind it after a confirm dialog. Unbinding is refused
 * for the house at entry 0 of the stored house list. Otherwise BindCommunityRequest is sent with
 * the room id, and success returns RESULT_OK so the list reloads.
 */
package cn.com.jalmebex.ui.house;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.BindCommunityRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.List;

public class HouseDetailsActivity extends TitleBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_details);
        initView();
    }

    @Override
    protected void initView() {
        setHeaderTitle("房屋详情");
        TextView mTvUnity = findViewById(R.id.tv_unity);
        TextView mTvHouse = findViewById(R.id.tv_house);
        TextView mTvCoveredArea = findViewById(R.id.tv_covered_area);
        TextView mTvSharedArea = findViewById(R.id.tv_shared_area);
        Button mBtnCanBinding = findViewById(R.id.btn_canbinding);
        mTvUnity.setText(getIntent().getExtras().getString("CommunityName"));
        mTvHouse.setText(getIntent().getExtras().getString("RoomName"));
        mTvCoveredArea.setText(getIntent().getExtras().getString("CoveredArea"));
        mTvSharedArea.setText(getIntent().getExtras().getString("SharedArea"));

        mBtnCanBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert("亲，取消后部分高级功能将受影响，真的要取消绑定吗？", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                }, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // Entry 0 of the stored list is the house treated as in use;
                        // AddHouseActivity appends new bindings after it.
                        List<LoginResp.singleObject.sysCommunityVoListBean> data = LocalSaveUtils.fetchUserInfo(HouseDetailsActivity.this).getSingleObject().getSysCommunityVoListBean();
                        // Room ids are compared ignoring case, and only a match blocks the
                        // request.
                        if (getIntent().getExtras().getString("RoomId").equalsIgnoreCase(data.get(0).getRoomId()))
                            toastWarning("当前正在使用的小区不允许解绑！");
                        else
                            fetchCanleData();
                    }
                });
            }
        });
    }

    public void fetchCanleData() {
        showDlgWithMsg("正在解绑");
        BindCommunityRequest mRequest = new BindCommunityRequest(this, new HttpEventListener<CommResp>() {

            @Override
            public void onRequestFinish(CommResp commResp) {
                disMissDLG();
                toastSuccess("解绑成功");
                // RESULT_OK makes HouseListActivity fetch its list again from the server.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                disMissDLG();
                // On failure the screen stays open so the user can try again.
                showHttpResponseError(errorCode, message);
            }
        });

        mRequest.fetchCanleData(getIntent().getExtras().getString("RoomId"));
    }


}
