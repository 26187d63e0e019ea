// Stand-in for Banner 1.x's OnBannerListener (com.youth.banner): told the 0-based position of a
// tapped image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
