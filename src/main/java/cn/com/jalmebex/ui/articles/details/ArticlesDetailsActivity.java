/*
 * Shows one neighbourhood post with its comments and lets a signed-in user add a comment. onCreate
 * wires the views first and then calls fetchData, whose callback writes into them. fetchData fills
 * the header, the tagged text, the image grid and the comment list. saveComment sends the box text
 * with the categoryId captured by the last fetch, then calls fetchData again on success. The
 * imgData list backs the grid and is also handed to the preview screen, so grid positions and
 * preview positions match.
 */
package cn.com.jalmebex.ui.articles.details;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.loader.ImagePreviewDelActivity;
import cn.com.jalmebex.request.MobileGetLinliRequest;
import cn.com.jalmebex.request.MobileSaveLinliRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.request.resp.MobileGetLinliResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.view.CircleImageView;
import cn.elviren.lib.app.view.NoScrollGridView;
import cn.elviren.lib.app.view.NoScrollListView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * One neighbourhood post (extra "id"): author, text, images (tap to preview) and its comments, with a box to add
 * a comment. A saved comment reloads the post, so it shows in the list.
 */
public class ArticlesDetailsActivity extends TitleBaseActivity {
    private CircleImageView mIvHeader;
    private TextView mTvUserName;
    private TextView mTvAdress;
    private TextView mTvTime;
    private TextView mTvDes;
    private EditText edContent;
    private ArticlesDetailsImageAdapter mImageAdapter;
    private ArticlesDetailsAdapter mAdapter;
    /**
     * Cleared and refilled in place on every fetch rather than replaced, so the grid adapter and
     * any later preview intent work from this same list.
     */
    private ArrayList<ImageItem> imgData = new ArrayList<>();
    /**
     * Holds the category from the last successful fetch; it stays empty until then, and
     * saveComment sends whatever it holds.
     */
    private String categoryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles_details);
        initView();
        fetchData();
    }

    @Override
    protected void initView() {
        setHeaderTitle("详情");
        mIvHeader = findViewById(R.id.iv_header);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvAdress = findViewById(R.id.tv_adress);
        mTvTime = findViewById(R.id.tv_time);
        mTvDes = findViewById(R.id.tv_des);
        edContent = findViewById(R.id.ed_content);

        NoScrollGridView gridView = findViewById(R.id.grid_view);
        mImageAdapter = new ArticlesDetailsImageAdapter(this);
        gridView.setAdapter(mImageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentPreview = new Intent(ArticlesDetailsActivity.this, ImagePreviewDelActivity.class);
                // The preview gets the whole list plus the tapped index, so tapping the second
                // cell opens the preview at position 1 of the same images.
                intentPreview.putExtra("extra_image_items", imgData);
                intentPreview.putExtra("selected_image_position", position);
                intentPreview.putExtra("extra_from_items", true);
                startActivity(intentPreview);
            }
        });

        NoScrollListView listView = findViewById(R.id.list_view);
        mAdapter = new ArticlesDetailsAdapter(this);
        listView.setAdapter(mAdapter);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is checked first, so a signed-out user gets the warning even with text
                // typed. A signed-in user with only spaces in the box gets no message and no
                // request.
                if (!LocalSaveUtils.isSiginIn(ArticlesDetailsActivity.this)) {
                    toastWarning("登录后才能评论");
                } else if (!TextUtils.isEmpty(edContent.getText().toString().trim())) {
                    saveComment();
                }
            }
        });
    }

    public void fetchData() {
        // The dialog opened here is closed in both callbacks.
        showDLG();
        MobileGetLinliRequest mRequest = new MobileGetLinliRequest(this, new HttpEventListener<MobileGetLinliResp>() {
            @Override
            public void onRequestFinish(MobileGetLinliResp resp) {
                disMissDLG();
                MobileGetLinliResp.DataBean data = resp.getData();
                // A null category keeps the previous value, so a reload never wipes a category
                // already known.
                if (data.getCategoryId() != null) {
                    categoryId = data.getCategoryId();
                }
                // With no photo name the header view is left as it was; a failed load shows the
                // default head image.
                if (!TextUtils.isEmpty(data.getCreatePhoto())) {
                    Glide.with(ArticlesDetailsActivity.this).load("http://images.example/" + data.getCreatePhoto())
                            .error(R.drawable.ic_def_header).into(mIvHeader);
                }
                mTvUserName.setText(data.getCreateByName());
                mTvAdress.setText(data.getCommunityName());
                mTvTime.setText(data.getCreateTime());
                // Both parts are HTML-escaped before going into the font tags, so the text shows
                // literally. For category Help and content a<b the markup is an orange #Help#
                // followed by a grey a&lt;b.
                String content = "<font color=\"#FF9D05\">" + TextUtils.htmlEncode("#" + data.getCategoryName() + "#") + "</font><font color=\"#4c4c4c\">"
                        + TextUtils.htmlEncode(TextUtils.isEmpty(data.getContent()) ? "" : data.getContent()) + "</font>";
                // Android N and later take the flags overload; earlier versions only have the
                // one-argument form.
                mTvDes.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(content));

                imgData.clear();
                if (!TextUtils.isEmpty(data.getImage())) {
                    // Image names arrive comma-separated and each one gets the image host prefix.
                    // Empty pieces are skipped, so a,,b gives two cells.
                    for (String img : data.getImage().split(",")) {
                        if (!TextUtils.isEmpty(img)) {
                            ImageItem item = new ImageItem();
                            item.path = "http://images.example/" + img;
                            imgData.add(item);
                        }
                    }
                }
                mImageAdapter.setList(imgData);
                mAdapter.setList(data.getCvList());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                showHttpResponseError(errorCode, errorMessage);
            }
        });
        // The post id comes from the launch extras; saveComment reads it the same way.
        mRequest.fetchData(getIntent().getExtras().getString("id"));
    }

    /**
     * Sends the box text as a comment on this post; on success the box is cleared and the post reloaded.
     */
    public void saveComment() {
        showDLG();
        MobileSaveLinliRequest mRequest = new MobileSaveLinliRequest(this, new HttpEventListener<CommResp>() {
            @Override
            public void onRequestFinish(CommResp resp) {
                disMissDLG();
                // The box is emptied only on success, so after an error the typed text stays for
                // another try.
                edContent.setText("");
                fetchData();
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                disMissDLG();
                showHttpResponseError(errorCode, errorMessage);
            }
        });
        // The text is sent as typed and untrimmed; only the click handler's emptiness check used
        // the trimmed form.
        mRequest.fetchData(categoryId, getIntent().getExtras().getString("id"), edContent.getText().toString());
    }
}
