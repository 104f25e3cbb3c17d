package ru.jaltatec.app.ui.main.general

import ru.jaltatec.app.core.networking.responses.Avatar

/** What the screens inside MainActivity ask of it. */
interface ContextPersonInteraction {
    fun showSelectPersonDialog()
}

interface AvatarLoader {
    fun pickUserAvatar(userId: Long)
}

/** A screen that shows an avatar told that a user's avatar changed. */
interface AvatarChangeListener {
    fun avatarChanged(avatar: Avatar)
}
