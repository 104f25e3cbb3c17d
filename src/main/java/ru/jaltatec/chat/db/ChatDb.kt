/*
 * Declares the Room database for chat data: the five listed entity classes define its tables, and
 * Room's generated code implements the abstract DAO properties. The schema version is 1 and
 * exportSchema is false, so no schema file is written.
 */
package ru.jaltatec.chat.db

import androidx.room.Database
import androidx.room.RoomDatabase

import ru.jaltatec.chat.db.dao.ChatDao
import ru.jaltatec.chat.db.dao.ChatMessageDao
import ru.jaltatec.chat.db.dao.ChatStashedMessageDao
import ru.jaltatec.chat.db.dao.ContactDao
import ru.jaltatec.chat.db.entity.Chat
import ru.jaltatec.chat.db.entity.ChatMessage
import ru.jaltatec.chat.db.entity.Contact
import ru.jaltatec.chat.db.entity.DeletedMessage
import ru.jaltatec.chat.db.entity.StashedMessage

@Database(entities = [Chat::class, Contact::class, ChatMessage::class, StashedMessage::class, DeletedMessage::class],
    version = 1, exportSchema = false)
abstract class ChatDb : RoomDatabase() {
    companion object {
        const val name = "chat_db"
    }

    abstract val contactDao: ContactDao

    abstract val chatDao: ChatDao
    abstract val messageDao: ChatMessageDao
    abstract val stashedMessageDao: ChatStashedMessageDao

}
