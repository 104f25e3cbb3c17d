/*
 * Five alternative offer rows, all with id 5. Banners 1 and 3 carry the person and compare by it
 * as data classes. Banners 2, 4 and 5 are plain classes and compare by identity.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.data

import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The offers of the full version under a mark (unpaid users); banners 1 and 3 show the person. */
data class MarkDetailsBannerItem1(val person: ContextPerson?) : FeedItem() {
    /**
     * The presenter adds at most one banner to a list, so a shared id does not clash.
     */
    override fun getItemId(): Long = 5L
    override fun getViewType(): ViewType = ViewType.MARK_DETAILS_BANNER_1
}

class MarkDetailsBannerItem2 : FeedItem() {
    override fun getItemId(): Long = 5L
    override fun getViewType(): ViewType = ViewType.MARK_DETAILS_BANNER_2
}

data class MarkDetailsBannerItem3(val person: ContextPerson?) : FeedItem() {
    override fun getItemId(): Long = 5L
    override fun getViewType(): ViewType = ViewType.MARK_DETAILS_BANNER_3
}

class MarkDetailsBannerItem4 : FeedItem() {
    override fun getItemId(): Long = 5L
    override fun getViewType(): ViewType = ViewType.MARK_DETAILS_BANNER_4
}

class MarkDetailsBannerItem5 : FeedItem() {
    override fun getItemId(): Long = 5L
    override fun getViewType(): ViewType = ViewType.MARK_DETAILS_BANNER_5
}
