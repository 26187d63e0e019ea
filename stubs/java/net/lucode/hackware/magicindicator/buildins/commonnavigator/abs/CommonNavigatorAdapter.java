// Stand-in for MagicIndicator's CommonNavigatorAdapter (net.lucode.hackware.magicindicator): supplies
// the CommonNavigator's titles, indicator and title weights.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public float getTitleWeight(Context context, int index) {
        return 1;
    }
}
