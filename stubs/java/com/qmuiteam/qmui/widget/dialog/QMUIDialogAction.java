// Stand-in for QMUI Android 1.x com.qmuiteam.qmui.widget.dialog.QMUIDialogAction: an action (text + listener)
// of a QMUIDialog; QMUIDialog's builders turn each into a button.
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {
    final CharSequence text;
    final ActionListener listener;

    QMUIDialogAction(CharSequence text, ActionListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
