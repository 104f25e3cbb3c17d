/*
 * A feed item that carries a banner ad unit id, shown with the banner view type.
 */
package ru.jaltatec.app.core

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class BannerAds(val bannerId: String) : FeedItem()
{
    override fun getItemId(): Long
    {
        // The id comes from the data-class hash, so equal banner ids share an item id.
        return hashCode().toLong()
    }

    override fun getViewType(): ViewType
    {
        return ViewType.BANNER_ADS
    }
}
