/*
 * Builds and submits one repair request through a chain of steps. A tap on the type field starts a
 * category walk that may go several levels deep, and each pick replaces the chosen id and shown
 * name. The image picker supplies at most one local photo path. save checks the inputs, fills the
 * form from the stored login user and uploads it with the optional photo. It then closes with
 * RESULT_OK or stays open after a failure.
 */
package cn.com.jalmebex.ui.repair.add;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.loader.upload.UploadDataHttpListener;
import cn.com.jalmebex.loader.upload.UploadDataRequest;
import cn.com.jalmebex.request.MoblieCategoryRequest;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.request.resp.MoblieCategoryResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 新增报事报修: the type (event categories, then their sub-categories when there are any), a description and a
 * photo, sent for the user's current house. RESULT_OK once saved, so the list reloads.
 */
public class AddRepairActivity extends TitleBaseActivity {
    /**
     * Request code that ties the picker's result in onActivityResult back to the photo tap.
     */
    private static final int REQUEST_IMAGE = 100;

    private TextView mTvType;
    private EditText edContent;
    private ImageView mIvPhoto;
    /**
     * Id of the latest category picked; null until the first pick, and save refuses to send while
     * it is null.
     */
    private String typeId;
    /**
     * Local file path of the picked image; null when none was picked, in which case no file is
     * uploaded.
     */
    private String photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_repair);
        // Runs after setContentView, since every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    @Override
    protected void initView() {
        setHeaderTitle("报事报修");
        mTvType = findViewById(R.id.tv_type);
        edContent = findViewById(R.id.ed_content);
        mIvPhoto = findViewById(R.id.iv_photo);
        mTvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty parent id asks for the top-level categories, so each tap restarts the
                // walk from the top.
                fetchTypes("");
            }
        });
        mIvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddRepairActivity.this, ImageGridActivity.class), REQUEST_IMAGE);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Offers the categories under parentIds ("" = the top ones); a pick is kept and its sub-categories offered next.
     */
    private void fetchTypes(String parentIds) {
        // The progress dialog is closed in both callbacks, including the early return below, so it
        // never stays up.
        showDLG();
        new MoblieCategoryRequest(this, new HttpEventListener<MoblieCategoryResp>() {
            @Override
            public void onRequestFinish(MoblieCategoryResp resp) {
                disMissDLG();
                final List<MoblieCategoryResp.DataBean> types = resp.getData();
                // A category with no children ends the walk here, and the last pick stays as the
                // chosen type.
                if (types == null || types.isEmpty()) {
                    return;
                }
                String[] names = new String[types.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = types.get(i).getName();
                }
                new AlertDialog.Builder(AddRepairActivity.this).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: picking "A" (id 5) sets typeId 5 and shows A, then asks for id
                        // 5's children. Picking "B" (id 9) then makes typeId 9. Dismissing a
                        // dialog instead keeps the previous pick.
                        typeId = types.get(which).getId();
                        mTvType.setText(types.get(which).getName());
                        fetchTypes(typeId);
                    }
                }).show();
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                showHttpResponseError(errorCode, errorMessage);
            }
        }).fetchData(parentIds);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code changes nothing, so an earlier photo is kept.
        if (requestCode == REQUEST_IMAGE && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            // Only the first selected item is used, even when the picker returns several.
            photo = ((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS)).get(0).path;
            Glide.with(this).load(photo).into(mIvPhoto);
        }
    }

    private void save() {
        String description = edContent.getText().toString().trim();
        // The type is checked before the description, so with both missing only the type warning
        // shows.
        if (typeId == null) {
            toastWarning("请选择类型");
            return;
        }
        if (description.isEmpty()) {
            toastWarning("请输入描述");
            return;
        }
        // The user is read from local storage on every save, so the request carries the current
        // account's id, name and mobile.
        LoginResp.singleObject user = LocalSaveUtils.fetchUserInfo(this).getSingleObject();
        // TreeMap keeps the keys sorted, so they go out as category.id, description, eventTitle,
        // linkman, phone, roomId, userId.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", user.getId());
        params.put("category.id", typeId);
        // The title is the shown name, which is the deepest category picked.
        params.put("eventTitle", mTvType.getText().toString());
        params.put("description", description);
        params.put("linkman", user.getName());
        params.put("phone", user.getMobile());
        // The room comes from the user's first community entry; with a null or empty list the
        // roomId key is left out.
        if (user.getSysCommunityVoListBean() != null && user.getSysCommunityVoListBean().size() > 0) {
            params.put("roomId", user.getSysCommunityVoListBean().get(0).getRoomId());
        }
        List<String> files = new ArrayList<>();
        if (photo != null) {
            files.add(photo);
        }
        showDLG();
        UploadDataRequest.upload(this, "http://community.example/a/events/eventApply/mobileSave.ws", params, files,
                new UploadDataHttpListener() {
                    @Override
                    public void uploadSuccess(String uploadId) {
                        disMissDLG();
                        toastSuccess("提交成功");
                        // RESULT_OK tells the caller that a request was saved and its list should
                        // reload.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void uploadFail(String message) {
                        // The screen stays open with its input after a failure, so the user can
                        // tap save again.
                        disMissDLG();
                        toastError(message);
                    }
                });
    }
}
