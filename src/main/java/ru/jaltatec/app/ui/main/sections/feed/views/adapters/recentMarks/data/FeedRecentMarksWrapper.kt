/*
 * Wraps the recent marks list as one feed item with a fixed id, so any two such rows count as the
 * same item when lists are compared.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The feed's row of recent marks. */
data class FeedRecentMarksWrapper(val recentMarks: List<FeedRecentMarkWrapper>? = null) : FeedItem() {
    override fun getItemId(): Long = FeedItem.ViewType.FEED_RECENT_MARKS.ordinal.toLong()

    override fun getViewType() = ViewType.FEED_RECENT_MARKS
}
