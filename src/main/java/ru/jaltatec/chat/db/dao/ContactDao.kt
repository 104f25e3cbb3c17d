/*
 * Stores contacts, replacing any with the same key, and streams the whole contact table again
 * after each change to it.
 */
package ru.jaltatec.chat.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable
import ru.jaltatec.chat.db.ChatDb
import ru.jaltatec.chat.db.entity.Contact

@Dao
abstract class ContactDao(private val db: ChatDb) {
    @Query("SELECT * FROM contact")
    abstract fun all(): List<Contact>

    fun getAll(): Flowable<List<Contact>> = db.observe("contact") { all() }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun store(contacts: List<Contact>): List<Long>
}
