/*
 * A single card with a fixed id. Any two instances are equal and share a hash.
 */
package ru.jaltatec.app.ui.main.sections.feed.data

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The card that offers the paid version. */
class FeedProVersion : FeedItem() {
    override fun getItemId(): Long = ViewType.FEED_PRO_VERSION.ordinal.toLong()

    override fun getViewType() = ViewType.FEED_PRO_VERSION

    override fun equals(other: Any?) = other is FeedProVersion

    override fun hashCode() = javaClass.hashCode()
}
