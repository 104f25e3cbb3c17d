package ru.jaltatec.chat.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A message the user deleted on this device; the archive and the inbox may bring it again. */
@Entity(tableName = "deleted_message")
data class DeletedMessage(@PrimaryKey val messageId: String)
