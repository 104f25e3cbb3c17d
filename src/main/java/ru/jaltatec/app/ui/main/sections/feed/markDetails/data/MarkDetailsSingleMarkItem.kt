package ru.jaltatec.app.ui.main.sections.feed.markDetails.data

import ru.jaltatec.app.core.networking.models.Category
import ru.jaltatec.app.core.networking.models.MarkDetails
import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A single mark with its class categories; transitionName is the one the feed gave the mark's ring. */
data class MarkDetailsSingleMarkItem(
    val markDetails: MarkDetails?,
    val categories: List<Category>?,
    val messengerEntryPoint: MessengerEntryPoint?,
    val transitionName: String?,
) : FeedItem() {
    override fun getItemId(): Long = 2L

    override fun getViewType(): ViewType = ViewType.MARK_DETAILS_SINGLE_MARK
}
