// Stand-in for XFrame's com.youth.xframe.widget.loadingview.XLoadingView: a FrameLayout that wrap(view) puts in the
// view's place (same parent, index and layout params) around it, switching between loading (spinner, the state after
// wrap), content (the view), empty ("暂无数据") and error ("加载失败，点击重试", calling the retry listener). Built in code.
package com.youth.xframe.widget.loadingview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XLoadingView extends FrameLayout {
    private final View mContent;
    private final View mLoading;
    private final TextView mEmpty;
    private final TextView mError;

    private XLoadingView(Context context, View content) {
        super(context);
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoading = new ProgressBar(context);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mEmpty = state(context, "暂无数据");
        mError = state(context, "加载失败，点击重试");
        show(mLoading);
    }

    private TextView state(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#919191"));
        tv.setGravity(Gravity.CENTER);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tv;
    }

    public static XLoadingView wrap(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int index = parent.indexOfChild(view);
        parent.removeViewAt(index);
        XLoadingView loadingView = new XLoadingView(view.getContext(), view);
        parent.addView(loadingView, index, lp);
        return loadingView;
    }

    public XLoadingView setOnRetryClickListener(OnClickListener listener) {
        mError.setOnClickListener(listener);
        return this;
    }

    public void showContent() {
        show(mContent);
    }

    public void showEmpty() {
        show(mEmpty);
    }

    public void showError() {
        show(mError);
    }

    private void show(View shown) {
        for (View v : new View[]{mContent, mLoading, mEmpty, mError}) {
            v.setVisibility(v == shown ? VISIBLE : GONE);
        }
    }
}
