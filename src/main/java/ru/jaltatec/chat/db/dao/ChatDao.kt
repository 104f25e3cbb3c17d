/*
 * Reads and writes the chat table and builds the chats list as a stream that runs again after any
 * change to chats, messages, contacts or stashed messages.
 */
package ru.jaltatec.chat.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable
import ru.jaltatec.chat.data.ChatWithMessages
import ru.jaltatec.chat.db.ChatDb
import ru.jaltatec.chat.db.entity.Chat

@Dao
abstract class ChatDao(private val db: ChatDb) {
    @Query("SELECT * FROM chat")
    abstract fun all(): List<Chat>

    /** Every chat with its newest message. */
    fun getChatsWithMessages(): Flowable<List<ChatWithMessages>> =
        db.observe("chat", "message", "contact", "stashed_message") {
            // One transaction, so each chat and its newest message come from the same state of the
            // database.
            db.runInTransaction<List<ChatWithMessages>> {
                // Each chat costs one more query, picked by chat kind and limited to one message;
                // a chat without messages gets a null lastMessage.
                all().map { chat ->
                    val last = if (chat.isGroupChat()) db.messageDao.groupMessages(chat.jid, 1)
                    else db.messageDao.personalMessages(chat.jid, 1)
                    ChatWithMessages(chat, last.firstOrNull())
                }
            }
        }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun store(chats: List<Chat>): List<Long>

    @Delete
    abstract fun delete(chats: List<Chat>)

    /**
     * Removes every chat whose jid is not among the given ones.
     */
    @Query("DELETE FROM chat WHERE jid NOT IN (:jids)")
    abstract fun deleteOthers(jids: List<String>)
}
