/*
 * Picks a header drawable for a subject's mood string and loads it through ContextCompat.
 */
package ru.jaltatec.app.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.Subject

object MoodImageFactory {
    fun getSubjectMoodImage(context: Context, subject: Subject?): Drawable? {
        // A null subject, a null mood or any unrecognised string gives the neutral image, and
        // "NotSet" shares the sunny image.
        val imageId: Int = when (subject?.subjectMood) {
            null -> R.drawable.mark_mood_neutral
            "NotSet", "Sunny" -> R.drawable.mark_mood_sunny_header
            "Storm" -> R.drawable.mark_mood_storm_header
            "Rain" -> R.drawable.mark_mood_rainy_header
            "Cloudy" -> R.drawable.mark_mood_cloudy_header
            else -> R.drawable.mark_mood_neutral
        }
        return ContextCompat.getDrawable(context, imageId)
    }

    /**
     * Loads the same neutral drawable that getSubjectMoodImage uses as its fallback.
     */
    fun getNeutralSubjectMoodImage(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.drawable.mark_mood_neutral)
    }
}
