// Stand-in for XFrame (com.youth.xframe.XFrame, youth5201314/XFrame): init keeps the application context for XToast.
package com.youth.xframe;

import android.content.Context;

public class XFrame {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
