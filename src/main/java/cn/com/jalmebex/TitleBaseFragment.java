/*
 * Fragment counterpart of TitleBaseActivity: onCreateView builds the same title_base wrapper, puts
 * the getLayoutId() layout into title_content, and hands the result to initViews before returning
 * the wrapper. mRoot keeps the wrapper so the header helpers can reach title-bar views; they only
 * work once onCreateView has run.
 */
package cn.com.jalmebex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elviren.lib.app.ptr.PtrFrameLayout;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

/**
 * Fragment with a title bar (back button, title, right text) and a divider above the layout of getLayoutId();
 * initViews gets that layout once the title bar exists.
 */
public abstract class TitleBaseFragment extends BaseFragment {
    protected PtrFrameLayout mPtrFrameLayout;
    protected LoadMoreListViewContainer loadMoreListViewContainer;
    protected int currentPage;
    private View mRoot;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mRoot = inflater.inflate(R.layout.title_base, container, false);
        // With attachToRoot true, inflate returns the parent, so content is the title_content view
        // that holds the subclass layout, not that layout's own root; findViewById on it still
        // reaches the inner views.
        View content = inflater.inflate(getLayoutId(), mRoot.findViewById(R.id.title_content), true);
        mRoot.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        initViews(content);
        return mRoot;
    }

    protected void setHeaderTitle(String title) {
        ((TextView) mRoot.findViewById(R.id.title_header_text)).setText(title);
    }

    /**
     * GONE also frees the button's space in the bar, unlike INVISIBLE.
     */
    protected void showBackView(boolean show) {
        mRoot.findViewById(R.id.btn_back).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void setRightHeader(String text, View.OnClickListener listener) {
        TextView right = mRoot.findViewById(R.id.title_header_right_text);
        right.setText(text);
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
    }

    /**
     * Exposed so subclasses can restyle or hide the bar and its divider line directly.
     */
    protected View getTitleHeaderBar() {
        return mRoot.findViewById(R.id.title_header_bar);
    }

    protected View getvLine() {
        return mRoot.findViewById(R.id.title_header_line);
    }
}
