package ru.jaltatec.app.core.utils

import android.content.Context
import android.graphics.Bitmap

/** The letter avatar of a name's initials, drawn by LetterAvatarNew in its default or the given colours. */
object LetterAvatar {
    fun createAvatar(context: Context, initials: String): Bitmap =
        LetterAvatarNew(context.applicationContext).createAvatar(initials)

    fun createAvatar(context: Context, initials: String, backgroundColor: Int, textColor: Int): Bitmap =
        LetterAvatarNew(context.applicationContext).createAvatar(initials, bgColor = backgroundColor, textColor = textColor)
}
