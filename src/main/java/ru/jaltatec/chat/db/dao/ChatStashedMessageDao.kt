/*
 * Adds and removes the marks that hide messages; the Single forms run the write only on
 * subscription, so the subscriber's scheduler picks the thread.
 */
package ru.jaltatec.chat.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import io.reactivex.Single
import ru.jaltatec.chat.db.entity.StashedMessage

@Dao
abstract class ChatStashedMessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(message: StashedMessage): Long

    @Delete
    abstract fun remove(message: StashedMessage): Int

    fun store(message: StashedMessage): Single<Long> = Single.fromCallable { insert(message) }

    fun delete(message: StashedMessage): Single<Int> = Single.fromCallable { remove(message) }
}
