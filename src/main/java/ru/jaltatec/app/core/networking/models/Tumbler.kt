package ru.jaltatec.app.core.networking.models

/** A kind of push notification and whether the user receives it. */
class Tumbler(val type: Type? = null, val enabled: Boolean = false) {
    enum class Type { NewMark, NewPost, ZoneChange, NewTeacherComment, NewChatMessage }
}
