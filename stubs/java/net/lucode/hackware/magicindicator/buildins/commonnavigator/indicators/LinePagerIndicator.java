// Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator): a coloured
// line under the selected title. Only MODE_MATCH_EDGE, the mode the app uses, is drawn.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Draws a 3dp line under the selected title and jumps on each selection instead of following
 * scrolling like the real indicator; only mode 0 is accepted.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole width of the selected title. */
    public static final int MODE_MATCH_EDGE = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineHeight;
    private Integer[] mColors;
    private View mTarget;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        if (mode != MODE_MATCH_EDGE) {
            throw new IllegalArgumentException("mode " + mode + " not supported");
        }
    }

    public void setColors(Integer... colors) {
        mColors = colors;
    }

    @Override
    public void onPageSelected(View selectedTitle, int position) {
        mTarget = selectedTitle;
        if (mColors != null && mColors.length > 0) {
            mPaint.setColor(mColors[position % mColors.length]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTarget != null) {
            canvas.drawRect(mTarget.getLeft(), getHeight() - mLineHeight, mTarget.getRight(), getHeight(), mPaint);
        }
    }
}
