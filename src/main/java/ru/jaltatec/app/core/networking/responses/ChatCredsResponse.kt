/*
 * A BaseResponse with a chat jid, a token and the part of the jid after "@".
 */
package ru.jaltatec.app.core.networking.responses

data class ChatCredsResponse(
    val jid: String?,
    val token: String?
) : BaseResponse() {
    /**
     * Keeps the text after the first "@": "u@s" gives "s", and no "@" gives an empty string.
     */
    val serviceName: String get() {
        return "@.*$".toRegex().find(jid ?: "")?.value.orEmpty().removePrefix("@")
    }
}
