package ru.jaltatec.chat.db

import androidx.room.RoomDatabase

import ru.jaltatec.chat.db.dao.ChatDao
import ru.jaltatec.chat.db.dao.ChatMessageDao
import ru.jaltatec.chat.db.dao.ChatStashedMessageDao
import ru.jaltatec.chat.db.dao.ContactDao

/**
 * Room generates the implementation of this class and of each abstract DAO getter.
 */
abstract class ChatDb : RoomDatabase() {
    companion object {
        const val name = "chat_db"
    }

    abstract fun getContactDao(): ContactDao

    abstract fun getChatDao(): ChatDao
    abstract fun getMessageDao(): ChatMessageDao
    abstract fun getStashedMessageDao(): ChatStashedMessageDao

}
