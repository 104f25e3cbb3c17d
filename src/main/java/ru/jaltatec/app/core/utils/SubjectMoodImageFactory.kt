/*
 * Chooses a subject mood's header background by the mood's name, and hands the mood images over to
 * MoodImageFactory.
 */
package ru.jaltatec.app.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Subject

/** The images of a subject's mood (its "weather": Sunny, Cloudy, Rain, Storm), as MoodImageFactory draws them. */
object SubjectMoodImageFactory {
    /**
     * "NotSet" shares the sunny header with "Sunny"; any other name, including null or a name in
     * other letter case, falls back to the neutral image.
     */
    @DrawableRes
    fun getSubjectMoodBackgroundRes(mood: String?): Int = when (mood) {
        "NotSet", "Sunny" -> R.drawable.mark_mood_sunny_header
        "Storm" -> R.drawable.mark_mood_storm_header
        "Rain" -> R.drawable.mark_mood_rainy_header
        "Cloudy" -> R.drawable.mark_mood_cloudy_header
        else -> R.drawable.mark_mood_neutral
    }

    fun getSubjectMoodImage(context: Context, subject: Subject?): Drawable? = MoodImageFactory.getSubjectMoodImage(context, subject)

    fun getSubjectMoodNeutralImage(context: Context): Drawable? = MoodImageFactory.getNeutralSubjectMoodImage(context)
}
