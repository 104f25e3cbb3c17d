package ru.jaltatec.chat.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A message the user hid from the list. */
@Entity(tableName = "stashed_message")
data class StashedMessage(@PrimaryKey val messageId: String)
