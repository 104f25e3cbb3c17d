/*
 * A BaseResponse that carries chat summaries as a nullable ChatInfo list.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.chat.data.ChatInfo

data class ChatsLastMessagesResponse(
    val chats: List<ChatInfo>?
) : BaseResponse()
