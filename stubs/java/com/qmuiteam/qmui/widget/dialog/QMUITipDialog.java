// Stand-in for QMUI Android 1.x com.qmuiteam.qmui.widget.dialog.QMUITipDialog: only declared as a field type by the
// app, never built; a plain Dialog.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public class QMUITipDialog extends Dialog {
    public QMUITipDialog(Context context) {
        super(context);
    }
}
