/*
 * Collects a category, text and images for a post and sends them in one upload. Tapping the type
 * text opens a dialog built from CommunityMenuAdapter's list and stores the chosen entry's type as
 * typeId. Each return from ImageGridActivity appends to imgData, which the grid adapter shows. The
 * header button runs save, which checks sign-in, category and content in that order, builds
 * parameters from the saved user, and passes them with the image paths to
 * UploadDataRequest.upload. The progress dialog opened before the upload is closed in both
 * callbacks.
 */
package cn.com.jalmebex.ui.articles.add;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.loader.upload.UploadDataHttpListener;
import cn.com.jalmebex.loader.upload.UploadDataRequest;
import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.ui.articles.details.ArticlesDetailsImageAdapter;
import cn.com.jalmebex.ui.community.CommunityMenuAdapter;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.view.NoScrollGridView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 发布邻里帖子: a category (the four of the community menu), text and images picked one by one; "发布" uploads them
 * to the user's current community.
 */
public class ArticlesAddActivity extends TitleBaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static final int REQUEST_IMAGE = 100;

    private TextView mTvType;
    private EditText edContent;
    private ArticlesDetailsImageAdapter mAdapter;
    /**
     * Accumulates every picked image across picker trips and is never cleared; the grid adapter is
     * handed this same list.
     */
    private ArrayList<ImageItem> imgData = new ArrayList<>();
    /**
     * Stays null until a dialog choice is made, and save refuses to upload while it is null.
     */
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles_add);
        initView();
    }

    @Override
    protected void initView() {
        setHeaderTitle("发布");
        mTvType = findViewById(R.id.tv_type);
        edContent = findViewById(R.id.ed_content);
        NoScrollGridView gridView = findViewById(R.id.grid_view);
        mAdapter = new ArticlesDetailsImageAdapter(this);
        gridView.setAdapter(mAdapter);

        mTvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh adapter is built on each tap only to read its list; each map must hold
                // String values under "name" for display and "type" for the category id, since
                // both are cast.
                final List<HashMap<String, Object>> types = new CommunityMenuAdapter(ArticlesAddActivity.this).getList();
                // names is built in the same order as types, so the dialog's index which maps back
                // to the same entry.
                String[] names = new String[types.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = (String) types.get(i).get("name");
                }
                new AlertDialog.Builder(ArticlesAddActivity.this).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        typeId = (String) types.get(which).get("type");
                        mTvType.setText((String) types.get(which).get("name"));
                    }
                }).show();
            }
        });
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with its current settings; the chosen images come back through
                // onActivityResult under REQUEST_IMAGE.
                startActivityForResult(new Intent(ArticlesAddActivity.this, ImageGridActivity.class), REQUEST_IMAGE);
            }
        });
        setRightHeader("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass, so a cancelled or foreign result leaves imgData untouched.
        if (requestCode == REQUEST_IMAGE && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            // Appends rather than replaces, so picking two images and then one more leaves three,
            // and duplicates are kept.
            imgData.addAll((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS));
            mAdapter.setList(imgData);
        }
    }

    private void save() {
        // Trimmed, so text made only of spaces counts as empty.
        String content = edContent.getText().toString().trim();
        // Checks run in order (sign-in, then category, then content), and the first one that fails
        // shows its warning and returns before any upload.
        if (!LocalSaveUtils.isSiginIn(this)) {
            toastWarning("登录后才能发布");
            return;
        }
        if (typeId == null) {
            toastWarning("请选择类型");
            return;
        }
        // Either text or at least one image is enough; for example, empty text with one image
        // passes.
        if (content.isEmpty() && imgData.isEmpty()) {
            toastWarning("请输入内容或添加图片");
            return;
        }
        // The saved user is read only after the sign-in check has passed.
        LoginResp.singleObject user = LocalSaveUtils.fetchUserInfo(this).getSingleObject();
        // A TreeMap iterates its keys in sorted order, so the parameters are handed over sorted by
        // key.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("createBy.id", user.getId());
        params.put("category.id", typeId);
        // content may be an empty string when only images are posted.
        params.put("content", content);
        // communityId is sent only when the user has bound houses, and it is taken from the first
        // entry of that list.
        if (user.getSysCommunityVoListBean() != null && user.getSysCommunityVoListBean().size() > 0) {
            params.put("communityId", user.getSysCommunityVoListBean().get(0).getCommunityId());
        }
        // Paths are collected in the order the images were picked.
        List<String> files = new ArrayList<>();
        for (ImageItem item : imgData) {
            files.add(item.path);
        }
        // The dialog shown here is closed in both callbacks below, so every outcome dismisses it.
        showDLG();
        UploadDataRequest.upload(this, "http://api.example/a/cms/article/mobileSave.ws", params, files, new UploadDataHttpListener() {
            @Override
            public void uploadSuccess(String uploadId) {
                disMissDLG();
                toastSuccess("发布成功");
                // RESULT_OK tells the activity that started this one for a result that a post was
                // made.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void uploadFail(String message) {
                disMissDLG();
                // The screen stays open with its input intact, so the user can press 发布 again.
                toastError(message);
            }
        });
    }
}
