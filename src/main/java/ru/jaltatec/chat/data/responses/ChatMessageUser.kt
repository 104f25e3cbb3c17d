/*
 * A serializable chat user whose nullable name parts are combined into display strings: a full
 * name, a short name and initials in several orders. Each builder checks the names in a fixed
 * order and drops later parts when an earlier one is missing.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageUser(
    var id: Long? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var middleName: String? = null,
    var description: String? = null,
    var userRole: String? = null,
    var avatarUrl: String? = null,
) : java.io.Serializable {

    /**
     * Null parts become the text "null" and are then removed, but their spaces stay. A "null"
     * inside a real name is removed too. Example: only lastName "Ivanov" gives "Ivanov  ".
     */
    val fullUserName: String
        get() = "$lastName $firstName $middleName".replace("null", "")

    fun getInitials(initialsDivider: String = ""): String {
        var initial = ""
        // The middle initial is added only when firstName is non-empty. Trim strips only
        // whitespace, so a divider such as "." stays after the last initial: "Anna" and "Petrovna"
        // give "A.P.".
        if (!firstName.isNullOrEmpty()) {
            initial = "${firstName!!.first()}$initialsDivider"
            if (!middleName.isNullOrEmpty()) {
                initial += "${middleName!!.first()}$initialsDivider"
            }
        }
        return initial.trim()
    }

    fun getFirstnameLastnameInitials(initialsDivider: String = ""): String {
        var initial = ""
        if (!lastName.isNullOrEmpty()) {
            // A space comes before each divider. Example: "Ivanov", "Anna" and "." give "I .A . ",
            // trimmed to "I .A .".
            initial = "${lastName!!.first()} $initialsDivider"
            if (!firstName.isNullOrEmpty()) {
                initial += "${firstName!!.first()} $initialsDivider "
            }
        }
        return initial.trim()
    }

    fun getLastnameFirstnameInitials(initialsDivider: String = ""): String {
        var initial = ""
        // The first initial comes from firstName, and lastName is used only when firstName is
        // present.
        if (!firstName.isNullOrEmpty()) {
            initial = firstName!!.first() + " " + initialsDivider
            if (!lastName.isNullOrEmpty()) {
                initial += "${lastName!!.first()} $initialsDivider "
            }
        }
        return initial.trim()
    }

    fun getShortUserName(initialsDivider: String = ""): String {
        // A null lastName leaves a leading space before the initials, e.g. " A".
        return "$lastName ${getInitials(initialsDivider)}".replace("null", "")
    }

    fun getLastFirstName(): String {
        var fullName = ""
        // Returns an empty string when lastName is null or empty, even if firstName is set.
        if (!lastName.isNullOrEmpty()) {
            fullName = "$lastName "
            if (!firstName.isNullOrEmpty()) {
                fullName += firstName
            }
        }
        return fullName.trim()
    }

    override fun equals(other: Any?): Boolean {
        return other is ChatMessageUser && other.id == id && other.firstName == firstName &&
                other.lastName == lastName && other.middleName == middleName &&
                other.description == description && other.userRole == userRole && other.avatarUrl == avatarUrl
    }

    /**
     * Folds in the fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (middleName?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (userRole?.hashCode() ?: 0)
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        return result
    }
}
