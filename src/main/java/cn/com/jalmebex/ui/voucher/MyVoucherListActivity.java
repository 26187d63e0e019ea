/*
 * Lists the user's coupons under three tabs, as a paged list with pull-to-refresh and load-more,
 * plus a detail dialog that can share a screenshot of itself. Each tab view's tag becomes flag,
 * which is sent with every request and handed to the adapter. currentPage counts from 1:
 * queryFirstPage resets it, queryNextPage advances it, and fetchData sends both values. Answers
 * are appended to the list from getList, which the adapter then shows, and answers for a page or
 * tab that is no longer current are ignored. Tapping a row on the "0" tab opens the dialog, whose
 * share button draws the dialog into a PNG file and opens OnekeyShare with that file.
 */
package cn.com.jalmebex.ui.voucher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseActivity;
import cn.com.jalmebex.request.FindUserCouponRequest;
import cn.com.jalmebex.request.resp.FindUserCouponResp;
import cn.com.jalmebex.utils.Constants;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.ptr.PtrDefaultHandler;
import cn.elviren.lib.app.ptr.PtrFrameLayout;
import cn.elviren.lib.app.ptr.PtrHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.youth.xframe.widget.loadingview.XLoadingView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyVoucherListActivity extends TitleBaseActivity implements View.OnClickListener {


    private TextView tvWsy;
    private TextView tvYsy;
    private TextView tvYgq;
    private TextView tvTitle;
    private TextView tvMoney;
    private TextView tvNo;
    private TextView tvRa01;
    private TextView tvRa02;
    private TextView tvRa03;
    private TextView tvRa04;
    private TextView tvCanl;
    private TextView tvAction;
    private ListView mListView;
    private MyVoucherListAdapter mAdapter;
    private List<FindUserCouponResp.DataBean> mList;
    /**
     * Tab tag in effect. It starts as "0" while initView marks tvWsy selected, and it goes out
     * with every request.
     */
    private String flag = "0";
    private XLoadingView xLoadingView;

    /**
     * Dialog last returned by showDialog. The share and cancel handlers close whatever this holds
     * when they run.
     */
    private AlertDialog dialog = null;

    /**
     * Fixed file name, so every share overwrites the previous screenshot.
     */
    private String SharePath = Constants.FilePath + File.separator + "view_screen.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_voucher_list);
        initView();
        iniListener();
    }

    @Override
    protected void initView() {
        setHeaderTitle("我的优惠券");
        tvWsy = findViewById(R.id.tv_wsy);
        tvYsy = findViewById(R.id.tv_ysy);
        tvYgq = findViewById(R.id.tv_ygq);
        mListView = findViewById(R.id.list_view);
        // Only the selection state is set here. No request is sent yet; the first load comes from
        // the delayed autoRefresh in iniListener.
        tvWsy.setSelected(true);

    }

    protected void iniListener() {
        tvWsy.setOnClickListener(this);
        tvYsy.setOnClickListener(this);
        tvYgq.setOnClickListener(this);
        // Wrapping the list lets fetchData swap it for the empty or error view, and retry restarts
        // from page 1.
        xLoadingView = XLoadingView.wrap(mListView);
        xLoadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryFirstPage();
            }
        });
        mPtrFrameLayout = findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh indicator stays for at least 1000 ms, even when the answer arrives sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when PtrDefaultHandler finds the list can be pulled
                // down. It judges mListView rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                queryFirstPage();
            }
        });

        loadMoreListViewContainer = findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();

        mAdapter = new MyVoucherListAdapter(this);
        mListView.setAdapter(mAdapter);

        // Load-more asks for the page after currentPage; a failed page is undone in fetchData.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                queryNextPage();
            }
        });

        // After 50 ms a refresh is started in code, and its onRefreshBegin loads page 1. Opening
        // the screen and pulling down therefore take the same path.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 50);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows on the "0" tab open the detail dialog; taps on other tabs do nothing.
                if (flag.equalsIgnoreCase("0")) {
                    FindUserCouponResp.DataBean data = (FindUserCouponResp.DataBean) parent.getItemAtPosition(position);
                    showDialog(data);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // clearSelection runs before the check, so the check always passes for the three tabs. A
        // tap on the tab already shown also reloads page 1.
        clearSelection();
        if (!v.isSelected()) {
            v.setSelected(true);
            // Each tab view needs a tag, whose string becomes flag.
            flag = v.getTag().toString();
            queryFirstPage();
        }
    }

    private void clearSelection() {
        tvWsy.setSelected(false);
        tvYsy.setSelected(false);
        tvYgq.setSelected(false);
    }


    public void queryFirstPage() {
        currentPage = 1;
        // Detaching the adapter's list blanks the rows at once and passes the new flag along.
        // mList itself is emptied only when page 1 answers, so old rows never show under the new
        // tab.
        mAdapter.setList(null, flag);
        fetchData();
    }

    public void queryNextPage() {
        currentPage++;
        fetchData();
    }

    public void fetchData() {
        showDLG();
        // The page and tab asked for: an answer that comes after another page or tab was asked
        // for is dropped.
        final int page = currentPage;
        final String tab = flag;
        FindUserCouponRequest mRequest = new FindUserCouponRequest(this, new HttpEventListener<FindUserCouponResp>() {
            @Override
            public void onRequestFinish(FindUserCouponResp resp) {
                if (page != currentPage || !tab.equals(flag)) {
                    return;
                }
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                xLoadingView.showContent();
                // On page 1 the empty view is shown when no rows came, and old rows are dropped
                // before the new ones are added; later pages only append. The adapter was detached
                // in queryFirstPage, so clearing here doesn't touch what it is showing.
                if (currentPage == 1) {
                    if (resp.getData().size() == 0) {
                        xLoadingView.showEmpty();
                    }
                    getList().clear();
                }
                getList().addAll(resp.getData());
                try {
                    // For example, with maxPage 3, pages 1 and 2 report more to load and page 3
                    // reports none. Any exception from the container is ignored, so the rows are
                    // still handed over below.
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), resp.getMaxPage() > currentPage);
                } catch (Exception e) {
                }
                mAdapter.setList(getList(), flag);

            }

            @Override
            public void onResponseError(int errorCode, String message) {
                if (page != currentPage || !tab.equals(flag)) {
                    return;
                }
                disMissDLG();
                mPtrFrameLayout.refreshComplete();
                showHttpResponseError(errorCode, message);
                // Only a failed first page swaps in the error view. A failed later page keeps the
                // rows already shown, and the next load-more asks for it again.
                if (currentPage == 1) {
                    xLoadingView.showError();
                } else {
                    // For example, if page 3 fails, currentPage drops back to 2 and the next
                    // load-more sends 3 again.
                    currentPage--;
                    loadMoreListViewContainer.loadMoreFinish(getList().isEmpty(), true);
                }
            }
        });
        // The request carries currentPage and flag as they are now, the same values captured
        // above.
        mRequest.fetchData(currentPage, flag);
    }

    /**
     * Created on first use. The adapter is given this same list, not a copy.
     */
    public List<FindUserCouponResp.DataBean> getList() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        return mList;
    }

    public void showDialog(FindUserCouponResp.DataBean data) {
        // Each call builds a fresh dialog view and points the tv fields at it, so those fields
        // refer only to the latest dialog. Back and outside taps can't close it; only the cancel
        // button or a finished share does.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        final View view = View.inflate(this, R.layout.def_dialog_fragment, null);
        builder.setView(view);
        builder.setCancelable(false);
        tvTitle = view.findViewById(R.id.tv_title);
        tvMoney = view.findViewById(R.id.tv_money);
        tvNo = view.findViewById(R.id.tv_no);
        tvRa01 = view.findViewById(R.id.tv_ra_01);
        tvRa02 = view.findViewById(R.id.tv_ra_02);
        tvRa03 = view.findViewById(R.id.tv_ra_03);
        tvRa04 = view.findViewById(R.id.tv_ra_04);
        tvAction = view.findViewById(R.id.tv_action);
        tvCanl = view.findViewById(R.id.tv_canl);
        tvTitle.setText(data.getPurchaser());
        tvMoney.setText(data.getCouponPrice());
        tvNo.setText(data.getCouponNumber());
        tvRa01.setText("•有效期" + data.getEffectTime() + "至" + data.getFailureTime());
        tvRa02.setText(data.getRemarks3());
        tvRa03.setText(data.getRemarks2());
        tvRa04.setText(data.getRemarks4());
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's whole window decor is captured, not just its content view.
                screenShotView(dialog.getWindow().getDecorView());
            }
        });
        tvCanl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

        builder.create();
        // dialog is the instance returned by show, and it is the one the button handlers close.
        dialog = builder.show();
    }

    private void screenShotView(View v) {
        // The bitmap matches the view's current size, and draw renders the view as it is laid out
        // now.
        Bitmap temBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temBitmap);
        v.draw(canvas);
        try {
            // Any failure from the file write onward shows a toast and leaves the dialog open. PNG
            // is lossless, so the quality value of 100 has no effect on it.
            FileOutputStream foStream = new FileOutputStream(SharePath);
            temBitmap.compress(Bitmap.CompressFormat.PNG, 100, foStream);
            foStream.flush();
            foStream.close();
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setTitle("");
            oks.setTitleUrl("");
            oks.setText("");
            oks.setImagePath(SharePath);
            oks.setUrl("");
            oks.show(this);
            // The dialog closes only after the share sheet has been asked to show.
            dialog.dismiss();
            dialog.cancel();
        } catch (Exception e) {
            toastError("分享失败");
        }
    }
}
