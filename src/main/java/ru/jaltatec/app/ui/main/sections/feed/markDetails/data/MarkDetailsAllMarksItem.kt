package ru.jaltatec.app.ui.main.sections.feed.markDetails.data

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The button that opens all the marks of the subject. */
data class MarkDetailsAllMarksItem(val text: String?) : FeedItem() {
    override fun getItemId(): Long = 4L

    override fun getViewType(): ViewType = ViewType.MARK_DETAILS_ALL_MARKS
}
