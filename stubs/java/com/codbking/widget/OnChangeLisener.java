// Stand-in for codbking PickTime's OnChangeLisener (com.codbking.widget): told the date each time a
// wheel of DatePickDialog turns.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
