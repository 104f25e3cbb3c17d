package ru.jaltatec.chat.data

import androidx.room.Embedded
import androidx.room.Relation
import ru.jaltatec.chat.db.entity.ChatMessage
import ru.jaltatec.chat.db.entity.Contact

/** A message with its author (when known locally) and whether the user stashed it. */
data class ChatMessageWithAuthor(
    @Embedded val message: ChatMessage,
    @Relation(parentColumn = "from", entityColumn = "jid") val auth: Contact?,
    val isStashed: Boolean
) : ChatItem
