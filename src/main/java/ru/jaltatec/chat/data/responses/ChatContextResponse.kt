/*
 * Deserializable response that splits mongooseTCPHost, shaped like "host:port", into a host name
 * and a numeric port.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
data class ChatContextResponse(
        val mongooseTCPHost: String?,
        val multiUserChatHost: String?
) {
    val tcpPort: Int
        get() {
            return try {
                // Trailing digits become the port, so "a:5222" gives 5222; a null host or one
                // without trailing digits makes toInt throw, giving 0.
                val regex = "\\d+$".toRegex()
                (regex.find(mongooseTCPHost?:"")?.value?:"").toInt()
            } catch (ex: Exception) {
                ex.printStackTrace()
                0
            }
        }

    val hostName: String
        get() {
            // Greedy match up to the last colon: "a:b:5222" gives "a:b", and no colon gives "".
            val regex = "^.*:".toRegex()
            return (regex.find(mongooseTCPHost?:"")?.value?:"")
                    .removeSuffix(":")
        }

    val mucHostName: String?
        get() = multiUserChatHost
}
