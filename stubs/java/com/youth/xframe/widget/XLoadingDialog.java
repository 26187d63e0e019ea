// Stand-in for XFrame's com.youth.xframe.widget.XLoadingDialog: one blocking loading Dialog (spinner + message) per
// Context, built in code; with(ctx) returns the one showing for ctx so that with(ctx).dismiss() closes it.
package com.youth.xframe.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XLoadingDialog extends Dialog {
    private static XLoadingDialog sDialog;
    private final LinearLayout mBox;
    private final TextView mMessage;
    private final Context mOwner;

    private XLoadingDialog(Context context) {
        super(context);
        mOwner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        mBox = new LinearLayout(context);
        mBox.setOrientation(LinearLayout.VERTICAL);
        mBox.setGravity(Gravity.CENTER);
        mBox.setPadding(pad, pad, pad, pad);
        mBox.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setPadding(0, pad / 2, 0, 0);
        mBox.addView(mMessage);
        setBackgroundColor(Color.parseColor("#aa000000"));
        setContentView(mBox);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static XLoadingDialog with(Context context) {
        if (sDialog == null || sDialog.mOwner != context) {
            sDialog = new XLoadingDialog(context);
        }
        return sDialog;
    }

    public XLoadingDialog setBackgroundColor(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(8 * getContext().getResources().getDisplayMetrics().density);
        mBox.setBackground(bg);
        return this;
    }

    public XLoadingDialog setMessageColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }

    public XLoadingDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    public XLoadingDialog setCanceled(boolean cancel) {
        setCancelable(cancel);
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    @Override
    public void dismiss() {
        if (sDialog == this) {
            sDialog = null;
        }
        super.dismiss();
    }
}
