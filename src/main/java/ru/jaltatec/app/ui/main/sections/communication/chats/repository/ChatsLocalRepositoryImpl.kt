/*
 * Implements local chat storage over a single ChatDb by routing each call to a DAO. Message reads,
 * writes and view marks go to messageDao, chats go to chatDao, contacts go to contactDao, and
 * stashed messages go to stashedMessageDao. Every method is a one-line delegation, so reactive
 * types, return values and threading come straight from the DAOs.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.repository

import io.reactivex.Flowable
import io.reactivex.Single
import ru.jaltatec.chat.data.ChatMessageWithAuthor
import ru.jaltatec.chat.db.ChatDb
import ru.jaltatec.chat.db.entity.Chat
import ru.jaltatec.chat.db.entity.ChatMessage
import ru.jaltatec.chat.db.entity.Contact
import ru.jaltatec.chat.db.entity.StashedMessage

class ChatsLocalRepositoryImpl(val db: ChatDb) : ChatsLocalRepository {

    override fun getGroupChatMessagesWithAuthor(jid: String, messagesLimit: Int): Flowable<List<ChatMessageWithAuthor>> =
        db.messageDao.getGroupMessagesWithAuthor(jid, messagesLimit)

    override fun getChatMessagesWithAuthor(jid: String, messagesLimit: Int): Flowable<List<ChatMessageWithAuthor>> =
        db.messageDao.getMessagesWithAuthor(jid, messagesLimit)

    override fun getContacts(): Flowable<List<Contact>> = db.contactDao.getAll()

    /**
     * The return type is inferred from chatDao.getChatsWithMessages, so that call must keep
     * returning a type compatible with the interface's Flowable<List<ChatWithMessages>>.
     */
    override fun getChatsWithMessages() = db.chatDao.getChatsWithMessages()

    override fun storeContacts(contacts: List<Contact>): List<Long> =
        db.contactDao.store(contacts)

    override fun storeChats(chats: List<Chat>): List<Long> =
        db.chatDao.store(chats)

    override fun storeMessages(messages: List<ChatMessage>): List<Long> =
        db.messageDao.store(messages)

    override fun storeStashedMessage(stashedMessage: StashedMessage): Single<Long> = db.stashedMessageDao.store(stashedMessage)

    override fun deleteChats(chats: List<Chat>) {
        db.chatDao.delete(chats)
    }

    override fun deleteOtherChats(jids: List<String>) {
        db.chatDao.deleteOthers(jids)
    }

    override fun deleteStashedMessage(stashedMessage: StashedMessage): Single<Int> = db.stashedMessageDao.delete(stashedMessage)

    /**
     * The expression body takes its type from messageDao.delete, which therefore has to return
     * Unit to match the interface.
     */
    override fun deleteMessage(id: String) = db.messageDao.delete(id)

    override fun markPersonalMessagesAsViewed(jid: String): Int = db.messageDao.markChatMessagesAsViewed(jid)

    /**
     * Group marking uses a different messageDao query from personal marking, so the two Int
     * results come from separate statements.
     */
    override fun markGroupMessagesAsViewed(jid: String): Int = db.messageDao.markGroupMessageAsViewed(jid)
}
