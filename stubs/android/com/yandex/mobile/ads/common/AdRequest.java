// Stand-in for com.yandex.mobile.ads.common.AdRequest (Yandex Mobile Ads 5.x, not served): a request for an ad.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
