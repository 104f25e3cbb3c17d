package ru.jaltatec.app.core.networking.models

/** The author of a post's comment, as the comments answer lists them in its participants. */
data class CommentUser(val id: Long = -1, val firstName: String? = null, val lastName: String? = null) {
    val name: String get() = listOfNotNull(firstName, lastName).joinToString(" ")
}
