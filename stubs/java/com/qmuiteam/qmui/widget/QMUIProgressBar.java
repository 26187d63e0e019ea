// Stand-in for QMUI Android 1.x com.qmuiteam.qmui.widget.QMUIProgressBar: a View drawing a horizontal bar
// filled to progress/100 (blue on grey).
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QMUIProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public QMUIProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Unlike QMUI's bar, this stub reads no styled attributes: XML cannot set its colours, type or
     * maximum.
     */
    public QMUIProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.parseColor("#0DB9EE"));
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
