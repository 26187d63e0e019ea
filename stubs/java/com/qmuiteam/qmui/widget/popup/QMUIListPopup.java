// Stand-in for QMUI Android 1.x com.qmuiteam.qmui.widget.popup.QMUIListPopup: a PopupWindow holding a ListView over
// the given adapter, width and maximum height set by create(), shown under the anchor (above it for direction 0);
// an item click goes to the listener. setAnimStyle uses the platform's dialog animation for any style.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class QMUIListPopup extends PopupWindow {
    private final Context mContext;
    private final BaseAdapter mAdapter;
    private int mDirection;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context);
        mContext = context;
        mDirection = direction;
        mAdapter = adapter;
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(mContext);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(listener);
        int height = 0;
        for (int i = 0; i < mAdapter.getCount() && height < maxHeight; i++) {
            View row = mAdapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        setContentView(listView);
        setWidth(width);
        setHeight(Math.max(1, Math.min(height, maxHeight)));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setAnimStyle(int animStyle) {
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    public void setPreferredDirection(int direction) {
        mDirection = direction;
    }

    public void show(View anchor) {
        if (mDirection == 0) {
            showAsDropDown(anchor, 0, -anchor.getHeight() - getHeight());
        } else {
            showAsDropDown(anchor);
        }
    }
}
