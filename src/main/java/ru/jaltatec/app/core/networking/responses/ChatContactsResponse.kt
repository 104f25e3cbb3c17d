/*
 * A BaseResponse that carries a nullable list of chat contacts.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.chat.db.entity.Contact

data class ChatContactsResponse(
    val contacts: List<Contact>?
) : BaseResponse()
