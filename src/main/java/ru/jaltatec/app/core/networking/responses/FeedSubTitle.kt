/*
 * Feed item for a subtitle row; its id comes from the data-class hash, so two equal subtitles
 * share one id.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class FeedSubTitle(val subtitle: String? = null) : FeedItem() {

  override fun getItemId() = hashCode().toLong()

  override fun getViewType(): ViewType = ViewType.FEED_SUBTITLE

  override fun getSerializableName() = "FeedSubTitle"
}
