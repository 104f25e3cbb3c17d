package ru.jaltatec.app.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

/** A picture of a person's initials, for when there is no avatar. */
object LetterAvatar {
    fun createAvatar(
        context: Context,
        initials: String,
        backgroundColor: Int = 0xFF8DA5B1.toInt(),
        textColor: Int = Color.WHITE,
    ): Bitmap = LetterAvatarNew(context.applicationContext).createAvatar(initials, bgColor = backgroundColor, textColor = textColor)
}
