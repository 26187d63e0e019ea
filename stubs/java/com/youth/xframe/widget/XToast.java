// Stand-in for XFrame's com.youth.xframe.widget.XToast: a real Toast, coloured by kind (red error, green success, orange warning).
package com.youth.xframe.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.youth.xframe.XFrame;

public class XToast {
    public static void error(String msg) {
        show(msg, Color.parseColor("#D50000"));
    }

    public static void success(String msg) {
        show(msg, Color.parseColor("#388E3C"));
    }

    public static void warning(String msg) {
        show(msg, Color.parseColor("#F57C00"));
    }

    private static void show(String msg, int color) {
        Toast toast = Toast.makeText(XFrame.getContext(), msg, Toast.LENGTH_SHORT);
        TextView tv = new TextView(XFrame.getContext());
        int pad = (int) (12 * tv.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(color);
        tv.setText(msg);
        toast.setView(tv);
        toast.show();
    }
}
