/*
 * Stores one chat contact as a Room row keyed by jid, and also exposes it through the ChatInfo and
 * ChatInfoItem interfaces. The secondary constructor builds a contact from a Chat. isClassTeacher
 * and unreadMessagesCount are mutable fields declared in the body, so the generated copy and
 * toString ignore them, while equals and hashCode do compare isClassTeacher.
 */
package ru.jaltatec.chat.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Locale
import kotlinx.serialization.Serializable
import ru.jaltatec.chat.data.ChatInfo
import ru.jaltatec.chat.data.ChatInfoItem

@Serializable
@Entity(tableName = "contact")
data class Contact(
    @PrimaryKey override val jid: String,
    override val name: String? = null,
    override val shortName: String? = null,
    override val avatar: String? = null,
    override val avatarBackground: String?,
    override val irrelevant: Boolean? = null,
    override val classTeacher: String? = null,
    override val type: String? = null,
    val sex: String? = null,
    val isCloseContact: Boolean? = false,
    override val isKicked: Boolean? = null,
) : ChatInfo, ChatInfoItem, java.io.Serializable {

    /**
     * Puts the runtime class name in front of jid, so the id stays tied to this class and not to
     * the jid alone.
     */
    override val id: String get() = javaClass.name + jid
    /**
     * Example: shortName "anna  petrova" splits into "anna", "", "petrova"; the blank is dropped
     * and the first letters give "AP". A null shortName yields "". Uppercasing follows the
     * device's default locale.
     */
    override val initials
        get() = shortName.orEmpty()
            .split(" ")
            .filter(String::isNotBlank)
            .mapNotNull(String::firstOrNull)
            .take(2)
            .joinToString("")
            .uppercase(Locale.getDefault())

    override var unreadMessagesCount: Int = 0
    var isClassTeacher: Boolean = false

    /**
     * classTeacher, isCloseContact and isKicked are not copied from the Chat, so they keep their
     * defaults (null, false, null).
     */
    constructor(chat: Chat) : this(
        jid = chat.jid,
        name = chat.name,
        shortName = chat.shortName,
        avatar = chat.avatar,
        avatarBackground = chat.avatarBackground,
        irrelevant = chat.irrelevant,
        type = chat.type,
        sex = chat.sex,
    )

    /**
     * Holds only when type stores the exact enum constant name, such as "Group".
     */
    override fun isGroupChat() = type == ChatInfo.Type.Group.name

    override fun isPersonalChat() = type == ChatInfo.Type.Personal.name

    // Class teacher name, kick status and unread count are not part of equality.
    override fun equals(other: Any?): Boolean {
        if (other !is Contact) return false
        // isClassTeacher is not a constructor property, yet it is compared here.
        return other.jid == jid
            && other.name == name
            && other.shortName == shortName
            && other.avatar == avatar
            && other.isClassTeacher == isClassTeacher
            && other.sex == sex
            && other.irrelevant == irrelevant
            && other.type == type
            && other.isCloseContact == isCloseContact
            && other.avatarBackground == avatarBackground
    }

    /**
     * Hashes the same fields as equals, with a null hashing to 0. The two methods must change
     * together.
     */
    override fun hashCode() =
        31 * (
            31 * (
                31 * (
                    31 * (
                        31 * (
                            31 * (
                                31 * (
                                    31 * (
                                        31 * jid.hashCode() + (name?.hashCode() ?: 0)
                                        ) + (shortName?.hashCode() ?: 0)
                                    ) + (avatar?.hashCode() ?: 0)
                                ) + (avatarBackground?.hashCode() ?: 0)
                            ) + isClassTeacher.hashCode()
                        ) + (sex?.hashCode() ?: 0)
                    ) + (irrelevant?.hashCode() ?: 0)
                ) + (type?.hashCode() ?: 0)
            ) + (isCloseContact?.hashCode() ?: 0)

    enum class Sex {
        Male,
        Female
    }

    companion object {
        const val SERIALIZABLE_NAME = "Contact"
    }
}
