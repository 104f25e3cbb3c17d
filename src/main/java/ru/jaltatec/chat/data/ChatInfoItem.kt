package ru.jaltatec.chat.data

/** A row of the chats list; the view type is the ordinal of its Type. */
interface ChatInfoItem {
    val id: String get() = javaClass.name + hashCode()

    enum class Type { ChatWithMessages, GroupHeader }
}
