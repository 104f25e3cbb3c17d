/*
 * A single invitation card. Every instance is equal to every other and has the same id and hash.
 */
package ru.jaltatec.app.ui.main.sections.feed.data

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** The invitation to the chats, a static card. */
class FeedChatsWrapperInvite : FeedItem() {
    /**
     * The ordinal of its own view type, so the id never changes.
     */
    override fun getItemId(): Long = ViewType.FEED_CHATS_INVITE.ordinal.toLong()

    override fun getViewType() = ViewType.FEED_CHATS_INVITE

    override fun equals(other: Any?) = other is FeedChatsWrapperInvite

    override fun hashCode() = javaClass.hashCode()
}
