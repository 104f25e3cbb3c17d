/*
 * Declares local chat storage. Reads of contacts, chats with their messages, and per-jid message
 * lists with authors are RxJava Flowables. Store, delete and mark-as-viewed writes return plain
 * values or nothing, except that storing and deleting a stashed message return a Single.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.repository

import io.reactivex.Flowable
import io.reactivex.Single
import ru.jaltatec.chat.data.ChatMessageWithAuthor
import ru.jaltatec.chat.data.ChatWithMessages
import ru.jaltatec.chat.db.entity.Chat
import ru.jaltatec.chat.db.entity.ChatMessage
import ru.jaltatec.chat.db.entity.Contact
import ru.jaltatec.chat.db.entity.StashedMessage

interface ChatsLocalRepository {
    fun getContacts(): Flowable<List<Contact>>
    fun getChatsWithMessages(): Flowable<List<ChatWithMessages>>
    /**
     * Personal and group chats use separate calls with the same jid and messagesLimit parameters.
     */
    fun getChatMessagesWithAuthor(jid: String, messagesLimit: Int): Flowable<List<ChatMessageWithAuthor>>
    fun getGroupChatMessagesWithAuthor(jid: String, messagesLimit: Int): Flowable<List<ChatMessageWithAuthor>>

    fun storeChats(chats: List<Chat>): List<Long>
    fun storeContacts(contacts: List<Contact>): List<Long>
    fun storeMessages(messages: List<ChatMessage>): List<Long>
    fun storeStashedMessage(stashedMessage: StashedMessage): Single<Long>

    fun deleteChats(chats: List<Chat>)
    fun deleteOtherChats(jids: List<String>)
    fun deleteStashedMessage(stashedMessage: StashedMessage): Single<Int>
    fun deleteMessage(id: String)

    /**
     * Each call returns the Int reported by storage for the given jid, and personal and group
     * chats are marked through separate calls.
     */
    fun markPersonalMessagesAsViewed(jid: String): Int
    fun markGroupMessagesAsViewed(jid: String): Int
}
