/*
 * Builds the community tab: a short news list, a menu grid, a neighbourhood article list and an
 * entry for posting articles. initViews creates the three adapters, registers the listeners and
 * starts both requests, so only the news request shows the blocking dialog. Pull-to-refresh
 * reloads the news without the dialog and reloads the articles only when the stored user has a
 * bound community, and every request callback stops the refresh spinner. onResume and
 * onHiddenChanged run the same stored-community check to show or hide the add-article entry.
 */
package cn.com.jalmebex.ui.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalmebex.R;
import cn.com.jalmebex.TitleBaseFragment;
import cn.com.jalmebex.request.ArticlesRequest;
import cn.com.jalmebex.request.LinliArticlesRequest;
import cn.com.jalmebex.request.resp.ArticlesResp;
import cn.com.jalmebex.request.resp.LinliArticlesResp;
import cn.com.jalmebex.ui.articles.ArticlesListActivity;
import cn.com.jalmebex.ui.articles.add.ArticlesAddActivity;
import cn.com.jalmebex.ui.articles.details.ArticlesDetailsActivity;
import cn.com.jalmebex.ui.news.NewsActivity;
import cn.com.jalmebex.ui.news.details.NewsDetailsActivity;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.view.NoScrollGridView;
import cn.elviren.lib.app.view.NoScrollListView;

import java.util.HashMap;

public class CommunityFragment extends TitleBaseFragment {
    /**
     * The news list; its rows are ArticlesResp.DataBean, as its click listener casts them.
     */
    private NoScrollListView mListView;
    /**
     * The neighbourhood article list, whose rows are LinliArticlesResp.DataBean.
     */
    private NoScrollListView mListViewArtcles;
    private NoScrollGridView mGridView;
    private LinearLayout mAddArticles;
    private CommunityNewsAdapter mCommunityNewsAdapter;
    private CommunityMenuAdapter mCommunityMenuAdapter;
    private CommunityArticlesAdapter communityArticlesAdapter;
    /**
     * mTvMore opens the full news list and mTvAMore the full article list.
     */
    private TextView mTvMore, mTvAMore;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community;
    }

    @Override
    protected void initViews(View view) {
        showBackView(false);
        setHeaderTitle("社区");
        mTvMore = view.findViewById(R.id.tv_more);
        mTvAMore = view.findViewById(R.id.tv_a_more);
        mListView = view.findViewById(R.id.list_view);
        mGridView = view.findViewById(R.id.grid_view);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mListViewArtcles = view.findViewById(R.id.list_view_artcles);
        mAddArticles = view.findViewById(R.id.add_articles);

        mCommunityNewsAdapter = new CommunityNewsAdapter(getActivity());
        mListView.setAdapter(mCommunityNewsAdapter);
        mCommunityMenuAdapter = new CommunityMenuAdapter(getActivity());
        mGridView.setAdapter(mCommunityMenuAdapter);
        communityArticlesAdapter = new CommunityArticlesAdapter(getActivity());
        mListViewArtcles.setAdapter(communityArticlesAdapter);
        iniListener();
        // true shows the blocking dialog for the first load; pull-to-refresh passes false because
        // the swipe spinner already shows progress.
        fetchData(true);
        // Unlike onRefresh, the first load requests articles without checking for a bound
        // community.
        fetchArticlesData();
        //添加右上角的发布按钮
        setRightHeader("去发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(ArticlesAddActivity.class, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null user test comes first, and || stops there, so the later calls are not made on a
        // null user; a missing or empty community list also hides the entry.
        if (LocalSaveUtils.fetchUserInfo(getActivity()) == null
                || LocalSaveUtils.fetchUserInfo(getActivity()).getSingleObject().getSysCommunityVoListBean() == null
                || LocalSaveUtils.fetchUserInfo(getActivity()).getSingleObject().getSysCommunityVoListBean().size() <= 0) {
            mAddArticles.setVisibility(View.GONE);
        } else {
            mAddArticles.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the click handlers for the grid, both "more" links, both lists, the refresh layout and
     * the add entry; views must already be found, as initViews does first.
     */
    protected void iniListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Menu items are maps; only one with a "type" value opens the article list, with
                // that type in the bundle, and other taps do nothing.
                HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (map.get("type") != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", (String) map.get("type"));
                    launchActivity(ArticlesListActivity.class, bundle);
                }
            }
        });
        mTvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(NewsActivity.class, null);
            }
        });
        mTvAMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(ArticlesListActivity.class, null);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The details screen gets the article's fields themselves as bundle strings, with
                // the link under articleUrl, not an identifier.
                ArticlesResp.DataBean dataBean = (ArticlesResp.DataBean) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", dataBean.getTitle());
                bundle.putString("createBy", dataBean.getCreateBy());
                bundle.putString("createDate", dataBean.getCreateDate());
                bundle.putString("image", dataBean.getImage());
                bundle.putString("articleUrl", dataBean.getUrl());
                bundle.putString("descriptions", dataBean.getDescriptions());
                launchActivity(NewsDetailsActivity.class, bundle);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false skips the blocking dialog, since the swipe spinner is already showing.
                fetchData(false);
                // With no bound community, the articles are not reloaded and only the news
                // callbacks stop the spinner.
                if (LocalSaveUtils.fetchUserInfo(getActivity()) != null
                        && LocalSaveUtils.fetchUserInfo(getActivity()).getSingleObject().getSysCommunityVoListBean() != null
                        && LocalSaveUtils.fetchUserInfo(getActivity()).getSingleObject().getSysCommunityVoListBean().size() > 0) {
                    fetchArticlesData();
                }
            }
        });
        mListViewArtcles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinliArticlesResp.DataBean data = (LinliArticlesResp.DataBean) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // Only the article id goes into the bundle, under the key "id".
                bundle.putString("id", data.getArticleId());
                launchActivity(ArticlesDetailsActivity.class, bundle);
            }
        });
        mAddArticles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(ArticlesAddActivity.class, null);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (LocalSaveUtils.fetchUserInfo(getActivity()) == null
                    || LocalSaveUtils.fetchUserInfo(getActivity()).getSingleObject().getSysCommunityVoListBean() == null
                    || LocalSaveUtils.fetchUserInfo(getActivity()).getSingleObject().getSysCommunityVoListBean().size() <= 0) {
                mAddArticles.setVisibility(View.GONE);
            } else {
                mAddArticles.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Divides by the display density and adds 0.5 before the int cast, which truncates, so
     * positive values round to the nearest dp: 150 px at density 2.0 gives 75.5, truncated to 75,
     * and 151 px gives 76.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取资讯
     */
    public void fetchData(boolean isShow) {
        // The callbacks capture isShow, so each response dismisses only a dialog that its own call
        // showed.
        if (isShow) {
            showDLG();
        }
        ArticlesRequest mArticlesRequest = new ArticlesRequest(getActivity(), new HttpEventListener<ArticlesResp>() {
            @Override
            public void onRequestFinish(ArticlesResp resp) {
                if (isShow) {
                    disMissDLG();
                }
                // Cleared in both callbacks, whether the call came from the first load or from a
                // pull-to-refresh.
                mSwipeRefreshLayout.setRefreshing(false);
                // The response replaces the adapter's list entirely, so the news area shows
                // exactly what this request returned.
                mCommunityNewsAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (isShow) {
                    disMissDLG();
                }
            }
        });
        mArticlesRequest.fetchData(1, 2);
    }

    /**
     * 获取邻里文章
     */
    public void fetchArticlesData() {
        // No dialog is shown here; both callbacks only stop the swipe spinner, and on failure the
        // previous articles stay.
        LinliArticlesRequest mRequest = new LinliArticlesRequest(getActivity(), new HttpEventListener<LinliArticlesResp>() {
            @Override
            public void onRequestFinish(LinliArticlesResp resp) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Replaces the article rows entirely with the response data.
                communityArticlesAdapter.setList(resp.getData());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mRequest.fetchData(1, 5, "");
    }
}
