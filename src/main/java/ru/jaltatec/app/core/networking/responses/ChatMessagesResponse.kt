/*
 * Chat messages with an event key and message users, where messagesUsers, unlike messages, cannot
 * be null.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.ChatMessageUser
import ru.jaltatec.chat.db.entity.ChatMessage

data class ChatMessagesResponse(
    val eventKey: String?,
    val messages: List<ChatMessage>?,
    val messagesUsers: List<ChatMessageUser>
) : BaseResponse()
