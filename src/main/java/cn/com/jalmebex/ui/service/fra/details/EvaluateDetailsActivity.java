/*
 * Shows one comment, passed in as the serializable "data" extra, above a paged list of its
 * replies, with pull-to-refresh and load-more. A signed-in user can type a reply and save it;
 * after a successful save, the list reloads from the first page without a progress dialog. Paging
 * state lives in currentPage. fetchData replaces the list on page 1 and appends on later pages,
 * and a failed later page is asked for again on the next load-more.
 */
package cn.com.jalmebex.ui.service.fra.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.MobileGetDinDanRequest;
import cn.com.jalmebex.request.MobileSaveDinDanRequest;
import cn.com.jalmebex.request.resp.CommResp;
import cn.com.jalmebex.request.resp.MobileGetDinDanResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.ptr.PtrDefaultHandler;
import cn.elviren.lib.app.ptr.PtrFrameLayout;
import cn.elviren.lib.app.ptr.PtrHandler;
import cn.elviren.lib.app.view.CircleImageView;

import com.bumptech.glide.Glide;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

public class EvaluateDetailsActivity extends TitleBaseActivity {

    private ListView mListView;
    private EvaluateDetailsAdapter mAdapter;
    private List<MobileGetDinDanResp.DataBean> mList;
    /**
     * The comment on display; its comment id keys both the reply query and the reply post.
     */
    MobileGetDinDanResp.DataBean data = null;
    private EditText mEdContent;
    private Button mBtnSave;
    /**
     * When true, fetchData wraps the request in a progress dialog. fetchPJData clears it for one
     * silent reload, and every response sets it back to true.
     */
    private boolean isShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_details);
        // Must be read before initView, which fills the header from it.
        data = (MobileGetDinDanResp.DataBean) getIntent().getExtras().getSerializable("data");

        initView();
        iniListener();
    }


    @Override
    protected void initView() {
        setHeaderTitle("评价详细");
        mListView = findViewById(R.id.list_view);


        CircleImageView mIvHeader = findViewById(R.id.iv_header);
        TextView mTvName = findViewById(R.id.tv_name);
        TextView mTvTime = findViewById(R.id.tv_time);
        TextView mTvContent = findViewById(R.id.tv_content);
        mEdContent = findViewById(R.id.ed_content);
        mBtnSave = findViewById(R.id.btn_save);

        mTvName.setText(data.getCommenterName());
        mTvTime.setText(data.getCreateDate());
        mTvContent.setText(data.getContent());
        if (!TextUtils.isEmpty(data.getPhoto())) {
            Glide.with(this).load("http://backend.example/" + data.getPhoto()).into(mIvHeader);
        }
        // Signed-out users get a disabled field with a hint, so the save button has no text to
        // send.
        if (!LocalSaveUtils.isSiginIn(this)) {
            mEdContent.setHint("登录后才能使用");
            mEdContent.setEnabled(false);
        }
    }


    protected void iniListener() {
        mPtrFrameLayout = findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh indicator stays up for at least 1000 ms, even if the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                queryFirstPage();
            }
        });

        // get load more container
        loadMoreListViewContainer = findViewById(R.id.load_more_list_view_container);

        loadMoreListViewContainer.useDefaultHeader();

        mAdapter = new EvaluateDetailsAdapter(this);

        mListView.setAdapter(mAdapter);

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryNextPage();
            }
        });

        // The first load goes through autoRefresh, which calls onRefreshBegin and so
        // queryFirstPage; it is posted 50 ms later, to run after onCreate has returned.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing, and signed-out users also send nothing.
                if (TextUtils.isEmpty(mEdContent.getText())) {
                    return;
                } else if (LocalSaveUtils.isSiginIn(EvaluateDetailsActivity.this)) {
                    fetchPJData();
                }
            }
        });


    }

    public void queryFirstPage() {
        // Page 1 makes the response handler clear the list before adding the new rows.
        currentPage = 1;
        fetchData();
    }

    public void queryNextPage() {
        // Advanced before the request; onResponseError steps it back if this page fails.
        currentPage++;
        fetchData();
    }


    public void fetchData() {

        if (isShow) {
            showDLG();
        }

        MobileGetDinDanRequest mRequest = new MobileGetDinDanRequest(this, new HttpEventListener<MobileGetDinDanResp>() {
            @Override
            public void onRequestFinish(MobileGetDinDanResp resp) {

                if (isShow) {
                    disMissDLG();
                }
                isShow = true;
                mPtrFrameLayout.refreshComplete();
                // Page 1 replaces the list, and later pages are appended after the rows already
                // shown.
                if (currentPage == 1) {
                    getList().clear();
                }
                getList().addAll(resp.getData());
                try {
                    // The second argument tells whether more pages exist: with maxPage 3 and
                    // currentPage 3 it is false, so load-more stops. Exceptions thrown here are
                    // swallowed.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), resp.getMaxPage() > currentPage);
                } catch (Exception e) {
                }
                mAdapter.setList(getList());
            }

            @Override
            public void onResponseError(int code, String message) {
                if (isShow) {
                    disMissDLG();
                }
                isShow = true;
                mPtrFrameLayout.refreshComplete();
                showHttpResponseError(code, message);
                if (currentPage > 1) {
                    // The failed page is asked for again by the next load-more.
                    currentPage--;
                    // Passing true keeps load-more enabled; for example, if page 3 fails,
                    // currentPage goes back to 2 and the next load-more asks for 3 again.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), true);
                }
            }
        });
        mRequest.fetchDetailsData(currentPage, data.getCommentId());
    }

    /**
     * Created on first use, so callers never get null.
     */
    public List<MobileGetDinDanResp.DataBean> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }

    /**
     * Posts the typed reply under the displayed comment's id, then on success clears the field and
     * reloads page 1.
     */
    public void fetchPJData() {

        showDLG();

        MobileSaveDinDanRequest mRequest = new MobileSaveDinDanRequest(this, new HttpEventListener<CommResp>() {
            @Override
            public void onRequestFinish(CommResp commResp) {
                disMissDLG();
                // Cleared before queryFirstPage so the reload shows no second progress dialog
                // right after this one is dismissed.
                isShow = false;
                mEdContent.setText("");
                queryFirstPage();
                toastSuccess(commResp.getMessage());
            }

            @Override
            public void onResponseError(int code, String message) {
                disMissDLG();
                showHttpResponseError(code, message);
            }
        });
        mRequest.fetchData(data.getCommentId(), mEdContent.getText().toString());
    }


}
