/*
 * Feed item for a title row; equal titles hash alike and so get the same item id.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class FeedTitle(val title: String? = null) : FeedItem() {

  override fun getItemId() = hashCode().toLong()

  override fun getViewType(): ViewType = ViewType.FEED_TITLE

  override fun getSerializableName() = "FeedTitle"
}
