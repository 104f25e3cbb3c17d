package ru.jaltatec.chat.main.v2

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The user's chat connection, app-wide. */
class ChatDispatcher {
    val chatCache = ChatCache()

    fun connect() {}
    fun sendOnlinePresence() {}
    fun sendOfflinePresence() {}

    class ChatCache {
        private val unread = BehaviorSubject.createDefault(UnreadChats(emptyMap()))
        val chatsUnreadCount: Observable<UnreadChats> get() = unread
    }

    /** Unread messages per chat. */
    class UnreadChats(val counts: Map<String, Int>) {
        fun mapUnreadChatsCount(): Int? = counts.values.sum().takeIf { it > 0 }
    }
}
