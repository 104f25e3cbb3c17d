package ru.jaltatec.app.ui.main.sections.feed.data

import ru.jaltatec.app.core.networking.models.TopicFeed
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** An invitation to follow topics, each of which the user may tick. */
data class FeedTopicInvitationItem(val description: String? = null, val topics: List<TopicFeed>? = null) : FeedItem() {
    override fun getItemId(): Long = ViewType.FEED_TOPIC_INVITATION.ordinal.toLong()

    override fun getViewType() = ViewType.FEED_TOPIC_INVITATION
}
