/*
 * Feed item for a title with an action label; its id hashes both strings, so changing either one
 * changes the id.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class FeedTitleWithAction(
  val title: String? = null,
  val actionTitle: String? = null
) : FeedItem() {

  override fun getItemId() = hashCode().toLong()

  override fun getViewType(): ViewType = ViewType.FEED_TITLE_WITH_ACTION

  override fun getSerializableName() = "FeedTitleWithAction"
}
