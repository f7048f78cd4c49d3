// Stand-in for Banner 1.x (com.youth.banner): told when the current banner image is tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
