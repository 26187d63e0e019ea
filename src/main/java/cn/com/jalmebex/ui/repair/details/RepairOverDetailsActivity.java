/*
 * Shows a finished repair request together with its handling record and a comment thread, all
 * keyed by the "id" string extra of the launching intent. onCreate binds the views, then starts
 * two requests with separate listeners. fetchData fills the request and handler sections and two
 * image grids, and fetchPLData loads the comments into the list adapter. The save button posts
 * non-blank text through fetchLinliData; its success clears the input and calls fetchPLData again
 * to refresh the thread. Only fetchData and fetchLinliData show the progress dialog, while the
 * comment fetch runs without one and ignores errors.
 */
package cn.com.jalmebex.ui.repair.details;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.loader.ImagePreviewDelActivity;
import cn.com.jalmebex.request.MobileGetApplyRequest;
import cn.com.jalmebex.request.MobileGetBsbxRequest;
import cn.com.jalmebex.request.MobileSaveDinDanRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.request.resp.MobileGetApplyResp;
import cn.com.jalmebex.request.resp.MobileGetBsbxResp;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.view.CircleImageView;
import cn.elviren.lib.app.view.NoScrollGridView;
import cn.elviren.lib.app.view.NoScrollListView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class RepairOverDetailsActivity extends TitleBaseActivity {

    private TextView mTvTitle; // 标题
    private TextView mTvUuity; // 小区及社区
    private TextView mTvDes; // 描述
    private TextView mTvAppointmentTime; // 预约时间
    private TextView mTvPhone; // 电话
    private TextView mTvLinkMan; // 联系人
    private CircleImageView mIvIcon;
    private NoScrollGridView mGridView;
    private GridDetailsImageAdapter mAdapter;

    private TextView mTvOrder; // 施工单号
    private TextView mTvClr; // 处理人
    private TextView mTvCldh; // 处理人电话
    private TextView mTvClrq; // 处理人时间

    private TextView mTvHDes; // 描述
    /**
     * Second grid for the handling photos, with its own adapter and list, so each grid's preview
     * indexes only its own photos.
     */
    private NoScrollGridView mGridViewH;
    private GridDetailsImageAdapter mHanldAdapter;

    private EditText edContent;
    private Button btnSave;


    /**
     * imgData holds the request's photos and imgHanldData the handler's. Only fetchData fills
     * them, and each list backs both its grid and its preview.
     */
    ArrayList<ImageItem> imgData = new ArrayList<>();
    ArrayList<ImageItem> imgHanldData = new ArrayList<>();
    private NoScrollListView listView;
    private RepairOverDetailsAdapter mRepairOverDetailsAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_details_over);
        initView();
        // The two requests are started one after the other with separate listeners, so the comment
        // list is filled independently of the detail fields.
        fetchData();
        fetchPLData();
    }

    @Override
    protected void initView() {
        setHeaderTitle("详情");
        imgData.clear();

        mTvTitle = findViewById(R.id.tv_title);
        mTvUuity = findViewById(R.id.tv_uuity);
        mTvDes = findViewById(R.id.tv_des);
        mTvAppointmentTime = findViewById(R.id.tv_appointment_time);
        mTvPhone = findViewById(R.id.tv_phone);
        mTvLinkMan = findViewById(R.id.tv_link_man);
        mIvIcon = findViewById(R.id.iv_icon);
        mGridView = findViewById(R.id.grid_view);

        mTvClr = findViewById(R.id.tv_clr);
        mTvCldh = findViewById(R.id.tv_cldh);
        mTvClrq = findViewById(R.id.tv_clrq);

        mGridViewH = findViewById(R.id.grid_view_h);
        mTvHDes = findViewById(R.id.tv_h_des);

        mTvOrder = findViewById(R.id.tv_order);

        edContent = findViewById(R.id.ed_content);
        btnSave = findViewById(R.id.btn_save);

        listView = findViewById(R.id.list_view);
        mRepairOverDetailsAdapter = new RepairOverDetailsAdapter(this);
        listView.setAdapter(mRepairOverDetailsAdapter);


        mAdapter = new GridDetailsImageAdapter(this);
        mGridView.setAdapter(mAdapter);

        mHanldAdapter = new GridDetailsImageAdapter(this);
        mGridViewH.setAdapter(mHanldAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentPreview = new Intent(RepairOverDetailsActivity.this, ImagePreviewDelActivity.class);
                intentPreview.putExtra("extra_image_items", imgData);
                intentPreview.putExtra("selected_image_position", position);
                intentPreview.putExtra("extra_from_items", true);
                startActivity(intentPreview);
            }
        });

        // Same preview as the first grid but over imgHanldData, so the position counts within the
        // handler photos only.
        mGridViewH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentPreview = new Intent(RepairOverDetailsActivity.this, ImagePreviewDelActivity.class);
                intentPreview.putExtra("extra_image_items", imgHanldData);
                intentPreview.putExtra("selected_image_position", position);
                intentPreview.putExtra("extra_from_items", true);
                startActivity(intentPreview);
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null, empty or whitespace-only input returns silently. For example, "  " trims
                // to empty and is dropped, while " ok " passes. The untrimmed text is what
                // fetchLinliData sends.
                if (TextUtils.isEmpty(edContent.getText()) || TextUtils.isEmpty(edContent.getText().toString().trim())) {
                    return;
                }
                fetchLinliData();
            }
        });

    }

    /**
     * Fills the request fields and avatar like the plain details screen, then adds the work order,
     * handler name, phone, finish time, handling description and handling photos. No status badge
     * or panel is built here.
     */
    public void fetchData() {

        showDLG();
        MobileGetApplyRequest mRequest = new MobileGetApplyRequest(this, new HttpEventListener<MobileGetApplyResp>() {
            @Override
            public void onRequestFinish(MobileGetApplyResp resp) {
                disMissDLG();
                mTvTitle.setText(resp.getData().getEventTitle());
                mTvUuity.setText(resp.getData().getCommunityName() + "：" + resp.getData().getBurName());
                // The category in '#' marks and the description are escaped before being wrapped
                // in font tags, so markup in the server text is shown as text rather than parsed.
                String content = "<font color=\"#FF9D05\">" + TextUtils.htmlEncode("#" + resp.getData().getEventCategoryName() + "#") + "</font>" +
                        "<font color=\"#4c4c4c\">" + TextUtils.htmlEncode(String.valueOf(resp.getData().getDescription())) + "</font>";
                Spanned spanned;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(content);
                }

                mTvDes.setText(spanned);
                mTvAppointmentTime.setText(resp.getData().getAppointmentTime());
                mTvPhone.setText(resp.getData().getPhone());
                mTvLinkMan.setText(resp.getData().getLinkman());

                if (!TextUtils.isEmpty(resp.getData().getCreateByPhoto())) {
                    Glide.with(RepairOverDetailsActivity.this).load("http://community.example/" + resp.getData().getCreateByPhoto()).error(R.drawable.ic_def_header).into(mIvIcon);
                }
                // Both photo fields are comma-separated relative paths, each turned into a full
                // URL on a fixed server prefix. An empty field means setList is never called for
                // that grid.
                if (!TextUtils.isEmpty(resp.getData().getImage())) {
                    String[] list = resp.getData().getImage().split(",");
                    for (String s : list) {
                        ImageItem item = new ImageItem();
                        item.path = "http://community.example/" + s;
                        imgData.add(item);
                    }
                    mAdapter.setList(imgData);
                }

                mTvOrder.setText(resp.getData().getWorkOrder());
                mTvClr.setText(resp.getData().getHandlerName());
                mTvCldh.setText(resp.getData().getHandlerPhone());
                // Here the handler time is the finish time, where the plain details screen shows
                // the creation time.
                mTvClrq.setText(resp.getData().getHandlerFinTime());
                mTvHDes.setText(resp.getData().getHandledescription());

                if (!TextUtils.isEmpty(resp.getData().getHandleImage())) {
                    String[] list = resp.getData().getHandleImage().split(",");
                    for (String s : list) {
                        ImageItem item = new ImageItem();
                        item.path = "http://community.example/" + s;
                        imgHanldData.add(item);
                    }
                    mHanldAdapter.setList(imgHanldData);
                }

            }

            @Override
            public void onResponseError(int errorNo, String strMsg) {
                disMissDLG();
                showHttpResponseError(errorNo, strMsg);
            }
        });
        mRequest.fetchData(getIntent().getExtras().getString("id"));
    }

    /**
     * Posts the typed text for the current request id through MobileSaveDinDanRequest. It is
     * reached only from the save button after the blank check, and it reads edContent again at
     * send time.
     */
    public void fetchLinliData() {

        showDLG();
        MobileSaveDinDanRequest mRequest = new MobileSaveDinDanRequest(this, new HttpEventListener<CommResp>() {
            @Override
            public void onRequestFinish(CommResp resp) {
                disMissDLG();
                // The input is cleared so a second tap hits the blank check. fetchPLData then
                // reloads the whole list rather than appending the comment locally.
                edContent.setText("");
                fetchPLData();
            }

            @Override
            public void onResponseError(int errorNo, String strMsg) {
                disMissDLG();
                showHttpResponseError(errorNo, strMsg);
            }
        });
        mRequest.fetchData(getIntent().getExtras().getString("id"), edContent.getText().toString());
    }

    /**
     * Loads the comment list for the request id and replaces the adapter's list with it. The error
     * handler does nothing, so after a failure the list keeps its last contents.
     */
    public void fetchPLData() {
        MobileGetBsbxRequest mRequest = new MobileGetBsbxRequest(this, new HttpEventListener<MobileGetBsbxResp>() {
            @Override
            public void onRequestFinish(MobileGetBsbxResp resp) {
                mRepairOverDetailsAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int errorNo, String strMsg) {

            }
        });
        mRequest.fetchData(getIntent().getExtras().getString("id"));
    }

}
