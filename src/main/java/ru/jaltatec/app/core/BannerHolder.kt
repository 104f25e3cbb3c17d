/*
 * Binds a banner ad feed item to a Yandex Mobile Ads banner view, which loads an ad only for
 * unpaid users. For paid users the banner is hidden.
 */
package ru.jaltatec.app.core

import android.view.View
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.common.AdRequest
import ru.jaltatec.app.databinding.ItemBannerAdsBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class BannerHolder(val viewBinding: ItemBannerAdsBinding, val paid: Boolean) : FeedItemHolder<BannerAds>(viewBinding.root)
{
    private val adRequest = AdRequest.Builder().build()

    init
    {
        // The size is set once per holder, before any applyData call loads an ad.
        viewBinding.bannerView.setAdSize(AdSize.flexibleSize(300, 250))
    }

    override fun applyData(data: BannerAds?, paid: Boolean)
    {
        if(! paid)
        {
            try
            {
                // A null item leaves any ad unit id set by an earlier bind in place.
                data?.bannerId?.let { viewBinding.bannerView.setAdUnitId(it) }

                viewBinding.bannerView.loadAd(adRequest)
            }
            catch(e: Exception)
            {
                e.printStackTrace()
                // The retry reuses whatever ad unit id the view already holds.
                viewBinding.bannerView.loadAd(adRequest)
            }
        }
        else
            viewBinding.bannerView.visibility = View.GONE
    }
}
