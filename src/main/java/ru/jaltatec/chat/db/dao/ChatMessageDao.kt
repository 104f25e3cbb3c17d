/*
 * Stores and lists messages with their authors and a stashed flag. The Flowable forms run the
 * listing queries again after any change to messages, contacts or stashed messages. Deletion
 * leaves a record in deleted_message, and every store removes recorded ids again.
 */
package ru.jaltatec.chat.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import io.reactivex.Flowable
import ru.jaltatec.chat.data.ChatMessageWithAuthor
import ru.jaltatec.chat.db.ChatDb
import ru.jaltatec.chat.db.entity.ChatMessage
import ru.jaltatec.chat.db.entity.DeletedMessage

/** Messages newest first; a dialog's messages have no group and are from or to the other party. */
@Dao
abstract class ChatMessageDao(private val db: ChatDb) {
    @Transaction
    @Query("SELECT *, id IN (SELECT messageId FROM stashed_message) AS isStashed FROM message " +
        "WHERE (`group` IS NULL OR `group` = '') AND (`from` = :jid OR `to` = :jid) " +
        "ORDER BY createdDateTime DESC, localTime DESC LIMIT :limit")
    abstract fun personalMessages(jid: String, limit: Int): List<ChatMessageWithAuthor>

    @Transaction
    @Query("SELECT *, id IN (SELECT messageId FROM stashed_message) AS isStashed FROM message " +
        "WHERE `group` = :jid ORDER BY createdDateTime DESC, localTime DESC LIMIT :limit")
    abstract fun groupMessages(jid: String, limit: Int): List<ChatMessageWithAuthor>

    /**
     * The default limit of Int.MAX_VALUE returns every message.
     */
    fun getMessagesWithAuthor(jid: String, limit: Int = Int.MAX_VALUE): Flowable<List<ChatMessageWithAuthor>> =
        db.observe("message", "contact", "stashed_message") { personalMessages(jid, limit) }

    fun getGroupMessagesWithAuthor(jid: String, limit: Int = Int.MAX_VALUE): Flowable<List<ChatMessageWithAuthor>> =
        db.observe("message", "contact", "stashed_message") { groupMessages(jid, limit) }

    /**
     * insert on its own does not apply the deletion records; store does.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(messages: List<ChatMessage>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertDeleted(message: DeletedMessage)

    @Query("DELETE FROM message WHERE id IN (SELECT messageId FROM deleted_message)")
    abstract fun removeDeleted(): Int

    /** Messages the user deleted stay out, also when the archive or the inbox brings them again. */
    @Transaction
    open fun store(messages: List<ChatMessage>): List<Long> = insert(messages).also { removeDeleted() }

    /**
     * Recording the id before removing is what keeps the message gone after later stores.
     */
    @Transaction
    open fun delete(id: String) {
        insertDeleted(DeletedMessage(id))
        removeDeleted()
    }

    /**
     * Only messages from the other party are marked; those the user sent keep their flag. In a
     * room, every message is marked.
     */
    @Query("UPDATE message SET isViewed = 1 WHERE (`group` IS NULL OR `group` = '') AND `from` = :jid")
    abstract fun markChatMessagesAsViewed(jid: String): Int

    @Query("UPDATE message SET isViewed = 1 WHERE `group` = :jid")
    abstract fun markGroupMessageAsViewed(jid: String): Int
}
