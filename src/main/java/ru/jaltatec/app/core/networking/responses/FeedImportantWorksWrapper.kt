package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The important works to come, shown as a carousel. */
data class FeedImportantWorksWrapper(val works: List<ImportantWork>? = null) : FeedItem() {
    override fun getItemId(): Long = ViewType.FEED_IMPORTANT_WORKS.ordinal.toLong()

    override fun getViewType() = ViewType.FEED_IMPORTANT_WORKS
}
