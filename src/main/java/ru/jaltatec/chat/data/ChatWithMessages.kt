package ru.jaltatec.chat.data

import ru.jaltatec.chat.db.entity.Chat

/** A chat with its newest message. */
data class ChatWithMessages(val chat: Chat, val lastMessage: ChatMessageWithAuthor?) : ChatInfoItem {
    override val id: String get() = chat.jid
}
