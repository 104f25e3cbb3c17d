/*
 * User profile data with name formatting helpers that skip null parts; the three computed
 * properties call the getter functions, so both give the same result.
 */
package ru.jaltatec.app.core.networking.responses

data class Info(
    val firstName: String? = null,
    val middleName: String? = null,
    val lastName: String? = null,
    val userId: Long? = null,
    val personId: Long? = null,
    var avatarUrl: String? = null,
    val currentCultureCode: String?,
    val roles: List<String>?
) {
    // Callers read these both as properties and through their getters
    val firstLastName: String @JvmName("firstLastName") get() = getFirstLastName()
    val fullName: String @JvmName("fullName") get() = getFullName()
    val initials: String @JvmName("initials") get() = getInitials()

    /**
     * A null first name gives just the last name; a null last name leaves a trailing space, as in
     * "Anna "; both null give an empty string.
     */
    fun getFirstLastName(): String {
        val sb = StringBuilder()
        if (firstName != null) {
            sb.append("$firstName ")
        }
        if (lastName != null) {
            sb.append(lastName)
        }
        return sb.toString()
    }
    /**
     * Joins the present parts with single spaces; without a last name the result ends in a space
     * after the last present part.
     */
    fun getFullName(): String {
        val sb = StringBuilder()
        if (firstName != null) {
            sb.append("$firstName ")
        }
        if (middleName != null) {
            sb.append("$middleName ")
        }
        if (lastName != null) {
            sb.append(lastName)
        }
        return sb.toString()
    }

    /**
     * getOrNull also covers empty strings, so "Anna" with a null last name yields "A".
     */
    fun getInitials(): String {
        return "${firstName?.getOrNull(0) ?: ""}${lastName?.getOrNull(0) ?: ""}"
    }
}
