/*
 * Kotlinx-serializable response extending BaseResponse whose contacts list may be null.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable
import ru.jaltatec.chat.db.entity.Contact

@Serializable
data class ContactsResponse(
    val contacts: List<Contact>?
): BaseResponse()
