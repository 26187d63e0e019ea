// Stand-in for codbking PickTime's OnSureLisener (com.codbking.widget): told the picked date when the
// user confirms DatePickDialog.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
