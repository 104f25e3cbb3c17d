/*
 * Row of the Room "chat" table keyed by jid, serializable through both kotlinx.serialization and
 * java.io, and exposed through ChatInfo. Member sets exist only in memory.
 */
package ru.jaltatec.chat.db.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import ru.jaltatec.chat.data.ChatInfo

@Serializable
@Entity(tableName = "chat")
data class Chat(
    @PrimaryKey override val jid: String,
    override val name: String? = null,
    override val shortName: String? = null,
    override val avatar: String? = null,
    override val avatarBackground: String? = null,
    override val irrelevant: Boolean? = null,
    override val type: String? = null,
    override val classTeacher: String? = null,
    val sex: String? = null,
    override var unreadMessagesCount: Int = 0,
    override val isKicked: Boolean? = null
): ChatInfo, java.io.Serializable {

    /**
     * Contact fields are passed by position, so classTeacher is null and unreadMessagesCount and
     * isKicked keep their defaults.
     */
    constructor(contact: Contact) : this(
        contact.jid,
        contact.name,
        contact.shortName,
        contact.avatar,
        contact.avatarBackground,
        contact.irrelevant,
        contact.type,
        null,
        contact.sex
    )

    /**
     * Type is stored as the enum constant's name, so a null or unknown type is neither group nor
     * personal.
     */
    override fun isGroupChat(): Boolean = type == ChatInfo.Type.Group.name

    override fun isPersonalChat(): Boolean = type == ChatInfo.Type.Personal.name

    override val initials: String
        get() {
            // Example: shortName " anna  maria lee" gives "anna", "maria", "lee", so the result is
            // "AM". A null shortName gives an empty string.
            return shortName?.let { name ->
                name.split(" ").filter { it.isNotBlank() }
                    .mapNotNull { it.firstOrNull() }
                    .take(2)
                    .joinToString("")
                    .uppercase()
            }.orEmpty()
        }

    /**
     * Room does not store this field, so a Chat loaded from the table starts with an empty set.
     */
    @Ignore
    var members: MutableSet<String> = mutableSetOf()

    companion object {
        const val SERIALIZABLE_NAME = "Chat"
    }

}
