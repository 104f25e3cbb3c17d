// Stand-in for com.yandex.mobile.ads.banner.AdSize (Yandex Mobile Ads 5.x, not served): a banner's size in dp.
package com.yandex.mobile.ads.banner;

public final class AdSize {
    private AdSize() {
    }

    public static AdSize flexibleSize(int width, int height) {
        return new AdSize();
    }
}
