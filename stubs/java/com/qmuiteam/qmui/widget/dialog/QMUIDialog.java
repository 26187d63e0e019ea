// Stand-in for QMUI Android 1.x com.qmuiteam.qmui.widget.dialog.QMUIDialog and its MessageDialogBuilder and
// CheckableDialogBuilder: a Dialog built in code with a title, a message or a list of choices (the checked one
// marked), and a row of action buttons in the order added, each calling its ActionListener with its index.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {
    private static final int BLUE = Color.parseColor("#0DB9EE");

    public QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    static TextView text(Context context, CharSequence s, float sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        int pad = dp(context, 12);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** What the builders share: title, actions, show(). */
    public abstract static class Builder<T extends Builder<T>> {
        protected final Context mContext;
        private CharSequence mTitle;
        private final List<QMUIDialogAction> mActions = new ArrayList<>();

        Builder(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unchecked")
        public T setTitle(String title) {
            mTitle = title;
            return (T) this;
        }

        public T setTitle(int resId) {
            return setTitle(mContext.getString(resId));
        }

        @SuppressWarnings("unchecked")
        public T addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            mActions.add(new QMUIDialogAction(text, listener));
            return (T) this;
        }

        public T addAction(int resId, QMUIDialogAction.ActionListener listener) {
            return addAction(mContext.getString(resId), listener);
        }

        abstract View onCreateContent(QMUIDialog dialog);

        public QMUIDialog show() {
            final QMUIDialog dialog = new QMUIDialog(mContext);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            if (mTitle != null) {
                TextView title = text(mContext, mTitle, 18, Color.BLACK);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                root.addView(title);
            }
            View content = onCreateContent(dialog);
            if (content != null) {
                root.addView(content);
            }
            LinearLayout bar = new LinearLayout(mContext);
            bar.setGravity(Gravity.END);
            for (int i = 0; i < mActions.size(); i++) {
                final QMUIDialogAction action = mActions.get(i);
                final int index = i;
                TextView button = text(mContext, action.text, 16, BLUE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (action.listener != null) {
                            action.listener.onClick(dialog, index);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                bar.addView(button);
            }
            root.addView(bar);
            dialog.setContentView(root);
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }

    public static class MessageDialogBuilder extends Builder<MessageDialogBuilder> {
        private CharSequence mMessage;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        @Override
        View onCreateContent(QMUIDialog dialog) {
            return mMessage == null ? null : text(mContext, mMessage, 16, Color.DKGRAY);
        }
    }

    public static class CheckableDialogBuilder extends Builder<CheckableDialogBuilder> {
        private int mCheckedIndex = -1;
        private CharSequence[] mItems = new CharSequence[0];
        private DialogInterface.OnClickListener mListener;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        public CheckableDialogBuilder setCheckedIndex(int index) {
            mCheckedIndex = index;
            return this;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mListener = listener;
            return this;
        }

        @Override
        View onCreateContent(final QMUIDialog dialog) {
            LinearLayout list = new LinearLayout(mContext);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < mItems.length; i++) {
                final int which = i;
                boolean checked = i == mCheckedIndex;
                TextView row = text(mContext, checked ? "✓ " + mItems[i] : mItems[i], 16, checked ? BLUE : Color.DKGRAY);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(dialog, which);
                        }
                    }
                });
                list.addView(row);
            }
            ScrollView scroll = new ScrollView(mContext);
            scroll.addView(list);
            return scroll;
        }
    }
}
