package ru.jaltatec.app.core.networking.responses

/** A user's new avatar. */
class Avatar(val userId: Long? = null, val avatarUrl: String? = null)
