/*
 * A feed row for one face-to-face chat. Its id is the jid's hash, and 0 when the chat or the jid
 * is null.
 */
package ru.jaltatec.app.ui.main.sections.feed.data

import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.chat.data.ChatInfo

/** A face-to-face chat offered in the feed. */
data class FeedChatsWrapperF2fChat(val chatInfo: ChatInfo?) : FeedItem() {
    override fun getItemId(): Long = chatInfo?.jid.hashCode().toLong()

    override fun getViewType() = ViewType.FEED_CHATS_F2F
}
