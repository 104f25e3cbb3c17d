/*
 * What the chat list's presenter asks of its screen: the unread count, the empty and content
 * states, and opening a chat.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.view

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.chat.db.entity.Chat

interface ChatsView : CoreView {
    fun showUnviewedChatsCount(count: Int)
    fun displayNoData(visible: Boolean)
    fun displayContent(visible: Boolean)
    fun showChatDetails(chat: Chat)
}
