/*
 * Carries one feed post with its attachments, reactions, comment count, messenger entry point and
 * event links, and places it in the feed list as a FeedItem of the post view type.
 */
package ru.jaltatec.app.core.networking.responses

import java.io.Serializable
import ru.jaltatec.app.core.networking.models.Attachment
import ru.jaltatec.app.core.networking.models.Likes
import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A post of a club or the school in the feed; createdDateTime in seconds, text in HTML. */
data class Post(
    val id: Long? = null,
    val title: String? = null,
    val text: String? = null,
    val authorName: String? = null,
    val createdDateTime: Long? = null,
    val topicLogoUrl: String? = null,
    val previewUrl: String? = null,
    val namedAttachments: List<Attachment>? = null,
    val commentsCount: Int? = null,
    val likes: Likes? = null,
    val isNew: Boolean = false,
    val unsubscribeIsPossible: Boolean? = null,
    val publicClubId: Long? = null,
    val messengerEntryPoint: MessengerEntryPoint? = null,
    val eventKey: String? = null,
    val eventSign: String? = null,
    val eventUrl: String? = null,
) : FeedItem(), Serializable {
    /**
     * A post without an id gets item id 0, so any id-less posts share that id.
     */
    override fun getItemId(): Long = id ?: 0L

    override fun getViewType() = ViewType.FEED_POST

    /**
     * A null count reads as 0, so only a positive count gives true.
     */
    fun hasComments(): Boolean = (commentsCount ?: 0) > 0
}
