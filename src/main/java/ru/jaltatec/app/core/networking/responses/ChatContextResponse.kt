package ru.jaltatec.app.core.networking.responses

data class ChatContextResponse(
    val mongooseWSHost: String?,
    val mongooseBoshHost: String?,
    val mongooseTCPHost: String?,
    val multiUserChatHost: String?
) {
    /**
     * Trailing digits, e.g. "host:5222" gives 5222; no digits, a null host or an overflowing
     * number gives 0.
     */
    fun getTcpPort(): Int {
        return try {
            ("\\d+$".toRegex().find(mongooseTCPHost ?: "")?.value ?: "").toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Keeps the text before the last colon; empty when there is none.
     */
    fun getHostName(): String {
        return "^.*:".toRegex()
            .find(mongooseTCPHost ?: "")?.value
            .orEmpty()
            .removeSuffix(":")
    }


    fun getMucHostName(): String? {
        return multiUserChatHost
    }
}
