/*
 * Holds chat server hosts and derives a host name and port from mongooseTCPHost.
 */
package ru.jaltatec.app.core.networking.responses

data class ChatContextResponse(
    val mongooseWSHost: String?,
    val mongooseBoshHost: String?,
    val mongooseTCPHost: String?,
    val multiUserChatHost: String?
) {
    /**
     * Takes the trailing digits, so "a:80" gives 80. If there are no digits, toInt fails on the
     * empty string and the port is 0.
     */
    val tcpPort: Int get() {
        return try {
            ("\\d+$".toRegex().find(mongooseTCPHost ?: "")?.value ?: "").toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * A greedy match up to the last colon, minus that colon: "a:b:80" gives "a:b", and a value
     * with no colon gives an empty string.
     */
    val hostName: String get() {
        return "^.*:".toRegex()
            .find(mongooseTCPHost ?: "")?.value
            .orEmpty()
            .removeSuffix(":")
    }


    val mucHostName: String? get() {
        return multiUserChatHost
    }
}
