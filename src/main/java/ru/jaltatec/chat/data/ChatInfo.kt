package ru.jaltatec.chat.data

/** A chat or contact as lists show it. */
interface ChatInfo {
    val jid: String
    val name: String?
    val shortName: String?
    val avatar: String?
    val avatarBackground: String?
    val irrelevant: Boolean?
    val type: String?
    val classTeacher: String?
    var unreadMessagesCount: Int
    val isKicked: Boolean?
    val initials: String

    fun isGroupChat(): Boolean

    fun isPersonalChat(): Boolean

    enum class Type { Group, Personal }
}
