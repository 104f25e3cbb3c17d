package ru.jaltatec.app.core.utils

import android.content.Context
import android.graphics.Bitmap

/** A round-avatar picture of a name's initials, for those without an avatar. */
object LetterAvatar {
    fun createAvatar(context: Context, name: String?): Bitmap = LetterAvatarNew(context).createAvatar(name.orEmpty())
}
