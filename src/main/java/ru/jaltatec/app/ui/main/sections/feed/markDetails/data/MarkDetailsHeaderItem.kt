package ru.jaltatec.app.ui.main.sections.feed.markDetails.data

import ru.jaltatec.app.core.networking.markDetailsScreen.MarkDetailsResponse
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The header of the mark details: the whole answer; the push widget is animated only the first time. */
data class MarkDetailsHeaderItem(val response: MarkDetailsResponse, val animatePushWidget: Boolean) : FeedItem() {
    override fun getItemId(): Long = 1L

    override fun getViewType(): ViewType = ViewType.MARK_DETAILS_HEADER
}
