/*
 * Shows one repair request, chosen by the "id" string extra of the launching intent. onCreate
 * binds the views and the image grid, then fetchData shows the progress dialog and sends
 * MobileGetApplyRequest. Its success callback fills the text fields, builds the image list for the
 * grid, and appends a status-dependent panel to the status area. The same imgData list feeds the
 * grid and the full-screen preview opened on a tap, so grid positions and preview positions line
 * up. On error the dialog is dismissed and the code and message go to showHttpResponseError.
 */
package cn.com.jalmebex.ui.repair.details;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.loader.ImagePreviewDelActivity;
import cn.com.jalmebex.request.MobileGetApplyRequest;
import cn.com.jalmebex.request.resp.MobileGetApplyResp;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.view.CircleImageView;
import cn.elviren.lib.app.view.NoScrollGridView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class RepairDetailsActivity extends TitleBaseActivity {

    private TextView mTvTitle; // 标题
    private TextView mTvUuity; // 小区及社区
    private TextView mTvDes; // 描述
    private TextView mTvAppointmentTime; // 预约时间
    private TextView mTvPhone; // 电话
    private TextView mTvLinkMan; // 联系人
    private TextView mTvState; // 状态
    private LinearLayout mLlContent; // 状态区域

    /**
     * Handler panel views stay null until a response with status 1 or 2 arrives. They are then
     * bound inside the inflated child layout, not the activity layout.
     */
    private ImageView mIvHanldHeader; // 处理人头像
    private TextView mTvHanldName; // 处理人姓名
    private TextView mTvHanldPhone; // 处理人电话
    private TextView mTvHanldTime; // 处理人时间

    private CircleImageView mIvIcon; // 头像
    private NoScrollGridView mGridView;
    private GridDetailsImageAdapter mAdapter;

    private TextView mTvOrder; // 工单号


    /**
     * Image items for the grid, each holding a full URL built from the response. The same list
     * object goes to both the adapter and the preview intent.
     */
    ArrayList<ImageItem> imgData = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_details);
        initView();
        fetchData();
    }

    @Override
    protected void initView() {
        setHeaderTitle("详情");

        // The list starts empty here and fetchData only appends to it.
        imgData.clear();

        mTvTitle = findViewById(R.id.tv_title);
        mTvUuity = findViewById(R.id.tv_uuity);
        mTvDes = findViewById(R.id.tv_des);
        mTvAppointmentTime = findViewById(R.id.tv_appointment_time);
        mTvPhone = findViewById(R.id.tv_phone);
        mTvLinkMan = findViewById(R.id.tv_link_man);
        mTvState = findViewById(R.id.tv_state);
        mLlContent = findViewById(R.id.ll_content);
        mIvIcon = findViewById(R.id.iv_icon);
        mGridView = findViewById(R.id.grid_view);
        mTvOrder = findViewById(R.id.tv_order);

        mAdapter = new GridDetailsImageAdapter(this);
        mGridView.setAdapter(mAdapter);

        // A tap opens the preview at the tapped index within imgData. That index matches because
        // fetchData fills the grid from this same list.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentPreview = new Intent(RepairDetailsActivity.this, ImagePreviewDelActivity.class);
                intentPreview.putExtra("extra_image_items", imgData);
                intentPreview.putExtra("selected_image_position", position);
                intentPreview.putExtra("extra_from_items", true);
                startActivity(intentPreview);
            }
        });
    }

    /**
     * Called once from onCreate after initView, because the callback writes into views and the
     * adapter that initView sets up. It reads the request id from the intent extras, so the
     * launching intent must carry an "id" string.
     */
    public void fetchData() {

        showDLG();
        MobileGetApplyRequest mRequest = new MobileGetApplyRequest(this, new HttpEventListener<MobileGetApplyResp>() {
            @Override
            public void onRequestFinish(MobileGetApplyResp resp) {
                // The dialog is closed before any field is touched, on both the success and the
                // error path.
                disMissDLG();
                mTvTitle.setText(resp.getData().getEventTitle());
                mTvUuity.setText(resp.getData().getCommunityName() + "：" + resp.getData().getBurName());

                // Category and description are HTML-escaped, then wrapped in font tags. For
                // example, category Water with description Leak becomes "#Water#" in the highlight
                // colour, followed directly by "Leak" in the body colour with no space between.
                String content = "<font color=\"#FF9D05\">" + TextUtils.htmlEncode("#" + resp.getData().getEventCategoryName() + "#") + "</font>" +
                        "<font color=\"#4c4c4c\">" + TextUtils.htmlEncode(String.valueOf(resp.getData().getDescription())) + "</font>";
                Spanned spanned;
                // From API 24 (N) the two-argument fromHtml in legacy mode is used. Older releases
                // only have the one-argument form, which legacy mode matches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(content);
                }

                mTvDes.setText(spanned);
                mTvOrder.setText(resp.getData().getWorkOrder());
                mTvAppointmentTime.setText(resp.getData().getAppointmentTime());
                mTvPhone.setText(resp.getData().getPhone());
                mTvLinkMan.setText(resp.getData().getLinkman());

                // The avatar is loaded only for a non-empty photo path, appended to a fixed server
                // prefix. A failed load falls back to ic_def_header, while an empty path leaves
                // the layout's own image in place.
                if (!TextUtils.isEmpty(resp.getData().getCreateByPhoto())) {
                    Glide.with(RepairDetailsActivity.this).load("http://community.example/" + resp.getData().getCreateByPhoto()).error(R.drawable.ic_def_header).into(mIvIcon);
                }

                if (!TextUtils.isEmpty(resp.getData().getImage())) {
                    // The image field is a comma-separated list of relative paths, so
                    // "a.jpg,b.jpg" gives two items, each prefixed with the server address.
                    // String.split drops trailing empty pieces, so "a.jpg," gives one item.
                    String[] list = resp.getData().getImage().split(",");
                    for (String s : list) {
                        ImageItem item = new ImageItem();
                        item.path = "http://community.example/" + s;
                        imgData.add(item);
                    }
                    mAdapter.setList(imgData);
                }

                // The status picks the badge text, the badge background and which child layout is
                // appended. Status 0 gives pending with repair_child_02 and no handler data; 1
                // (handled) and 2 (done) give repair_child_01 filled from the handler fields. Any
                // other value leaves the badge as laid out and adds nothing.
                if (resp.getData().getHandleStatus() == 0) {
                    mTvState.setText("待处理");
                    mTvState.setBackgroundResource(R.drawable.shape_hanld_doc_01);
                    View view = LayoutInflater.from(RepairDetailsActivity.this).inflate(R.layout.repair_child_02, null);
                    mLlContent.addView(view);
                } else if (resp.getData().getHandleStatus() == 1) {
                    mTvState.setText("已处理");
                    mTvState.setBackgroundResource(R.drawable.shape_hanld_doc_02);
                    View view = LayoutInflater.from(RepairDetailsActivity.this).inflate(R.layout.repair_child_01, null);
                    // These lookups go through the inflated child view because it is not yet part
                    // of the activity's view tree until it is added below.
                    mTvHanldName = view.findViewById(R.id.tv_hanld_name);
                    mTvHanldPhone = view.findViewById(R.id.tv_hanld_phone);
                    mTvHanldTime = view.findViewById(R.id.tv_hanld_time);
                    mIvHanldHeader = view.findViewById(R.id.iv_hanld_header);

                    mTvHanldName.setText(resp.getData().getHandlerName());
                    mTvHanldPhone.setText(resp.getData().getHandlerPhone());
                    mTvHanldTime.setText(resp.getData().getHandlerCreTime());
                    if (!TextUtils.isEmpty(resp.getData().getHandlerPhoto())) {
                        Glide.with(RepairDetailsActivity.this).load("http://community.example/" + resp.getData().getHandlerPhoto()).error(R.drawable.ic_def_header).into(mIvHanldHeader);
                    }
                    mLlContent.addView(view);
                } else if (resp.getData().getHandleStatus() == 2) {
                    mTvState.setText("完成");
                    mTvState.setBackgroundResource(R.drawable.shape_hanld_doc_02);
                    // Builds the same handler panel and fields as status 1, under the label 完成.
                    View view = LayoutInflater.from(RepairDetailsActivity.this).inflate(R.layout.repair_child_01, null);
                    mTvHanldName = view.findViewById(R.id.tv_hanld_name);
                    mTvHanldPhone = view.findViewById(R.id.tv_hanld_phone);
                    mTvHanldTime = view.findViewById(R.id.tv_hanld_time);
                    mIvHanldHeader = view.findViewById(R.id.iv_hanld_header);

                    mTvHanldName.setText(resp.getData().getHandlerName());
                    mTvHanldPhone.setText(resp.getData().getHandlerPhone());
                    mTvHanldTime.setText(resp.getData().getHandlerCreTime());
                    if (!TextUtils.isEmpty(resp.getData().getHandlerPhoto())) {
                        Glide.with(RepairDetailsActivity.this).load("http://community.example/" + resp.getData().getHandlerPhoto()).into(mIvHanldHeader);
                    }
                    mLlContent.addView(view);
                }

            }

            @Override
            public void onResponseError(int errorNo, String strMsg) {
                // Nothing is filled on the error path; the shared handler shows the code and
                // message.
                disMissDLG();
                showHttpResponseError(errorNo, strMsg);
            }
        });
        mRequest.fetchData(getIntent().getExtras().getString("id"));
    }


}
