// Stand-in for com.youth.banner.listener.OnBannerListener (youth Banner 1.x, com.youth.banner:banner).
package com.youth.banner.listener;

public interface OnBannerListener {
    /**
     * @param position index of the tapped image in the list given to Banner.setImages
     */
    void OnBannerClick(int position);
}
