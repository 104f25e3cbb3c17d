/*
 * Deserializable credentials response whose serviceName is the text after the first @ in jid:
 * "u@s" gives "s", and a null jid or one without @ gives "".
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
data class ChatCredsResponse(
        val jid: String?,
        val token: String?,
        val attachmentHosts: List<String>?
) : BaseResponse() {
    val serviceName: String
        get() {
            val regex = "@.*$".toRegex()
            return (regex.find(jid?:"")?.value?:"").removePrefix("@")
        }
}
