package ru.jaltatec.app.ui.main.general

/** What the screens inside MainActivity ask of it. */
interface ContextPersonInteraction {
    fun showSelectPersonDialog()
}

interface AvatarLoader {
    fun pickUserAvatar(userId: Long)
}
