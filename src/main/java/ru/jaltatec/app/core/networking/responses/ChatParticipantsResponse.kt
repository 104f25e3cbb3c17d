/*
 * A chat's name and participants with an event key, where every field defaults to null.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.ChatMessageUser

data class ChatParticipantsResponse(
    val eventKey: String? = null,
    val name: String? = null,
    val participants: List<ChatMessageUser>? = null
) : BaseResponse()
