package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The pupil's recent marks, listed by day. */
data class FeedMarksWrapper(val recentMarks: List<RecentMark>? = null) : FeedItem() {
    override fun getItemId(): Long = ViewType.FEED_MARKS.ordinal.toLong()

    override fun getViewType() = ViewType.FEED_MARKS
}
