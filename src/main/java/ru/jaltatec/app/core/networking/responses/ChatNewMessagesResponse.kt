/*
 * New chat messages with an event key and message users, where every field is nullable and
 * defaults to null.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.ChatMessageUser
import ru.jaltatec.chat.db.entity.ChatMessage

data class ChatNewMessagesResponse(
    val eventKey: String? = null,
    val messages: List<ChatMessage>? = null,
    val messagesUsers: List<ChatMessageUser>? = null
) : BaseResponse()
