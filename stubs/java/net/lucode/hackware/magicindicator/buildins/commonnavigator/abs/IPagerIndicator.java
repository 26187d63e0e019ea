// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator): the mark (a View
// laid over the titles) that follows the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    void onPageSelected(View selectedTitle, int position);
}
