/*
 * Maps a mark's mood string to Android color and drawable resource ids and resolves them through
 * ContextCompat with the caller's Context. Most mappings compare against the exact, case-sensitive
 * strings "Good", "Average" and "Bad", and anything else, including a null mark or mood, falls to
 * a fallback resource that differs by method. No state is kept, so the methods can be called in
 * any order.
 */
package ru.jaltatec.app.core.utils

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.Mark
import ru.jaltatec.app.core.networking.responses.Subject

object MarkBackgroundFactory {

    /**
     * The withCorners flag picks the resource set first, then the mood picks within it, and the
     * chosen id is resolved once by ContextCompat.getDrawable. For example, mood "Bad" with
     * withCorners false yields mark_background_gradient_bad_without_corners, while a null mark
     * with the default true yields gradient_feed_default_mark_background_cornered.
     */
    fun getMarkBackground(
        context: Context,
        mark: Mark?,
        withCorners: Boolean = true
    ): Drawable? =
        (if (withCorners)
            when (mark?.mood) {
                "Good" -> R.drawable.mark_background_gradient_good
                "Average" -> R.drawable.mark_background_gradient_normal
                "Bad" -> R.drawable.mark_background_gradient_bad
                else -> R.drawable.gradient_feed_default_mark_background_cornered
            }
        else
            when (mark?.mood) {
                "Good" -> R.drawable.mark_background_gradient_good_without_corners
                "Average" -> R.drawable.mark_background_gradient_normal_without_corners
                "Bad" -> R.drawable.mark_background_gradient_bad_without_corners
                else -> R.drawable.gradient_feed_default_mark_background
            }).let { ContextCompat.getDrawable(context, it) }

    /**
     * A null mark, a null mood or an unknown mood gives dk_wild_gray. The same mapping appears in
     * the String overload and in MarkMoodResourceFactory.getSubjectMoodColor, so a change must be
     * made in all three to keep the colors consistent.
     */
    fun getMarkMoodColor(
        context: Context,
        mark: Mark?
    ): Int =
        ContextCompat.getColor(
            context,
            when (mark?.mood) {
                "Good" -> R.color.dk_grass
                "Average" -> R.color.dk_dusty_orange
                "Bad" -> R.color.dk_scarlet
                else -> R.color.dk_wild_gray
            }
        )


    /**
     * Because the comparison is case-sensitive, "good" gives dk_wild_gray.
     */
    fun getMarkMoodColor(
        context: Context,
        mood: String
    ): Int =
        ContextCompat.getColor(
            context,
            when (mood) {
                "Good" -> R.color.dk_grass
                "Average" -> R.color.dk_dusty_orange
                "Bad" -> R.color.dk_scarlet
                else -> R.color.dk_wild_gray
            }
        )

    /**
     * Unlike the methods above, a null or unrecognised mood falls back to the Good top-cornered
     * gradient rather than a neutral resource.
     */
    fun getReportHeaderBackground(
        context: Context,
        mood: String?
    ): Drawable? =
        ContextCompat.getDrawable(
            context,
            when (mood) {
                "Good" -> R.drawable.average_mark_background_gradient_good_cornered_top
                "Average" -> R.drawable.average_mark_background_gradient_normal_cornered_top
                "Bad" -> R.drawable.average_mark_background_gradient_bad_cornered_top
                else -> R.drawable.average_mark_background_gradient_good_cornered_top
            }
        )

    /**
     * As with the report header, anything other than "Average" or "Bad" resolves to
     * dk_good_rating_gradient.
     */
    fun getRatingHeaderBackground(
        context: Context,
        mood: String?
    ): Drawable? =
        ContextCompat.getDrawable(
            context,
            when (mood) {
                "Good" -> R.drawable.dk_good_rating_gradient
                "Average" -> R.drawable.dk_average_rating_gradient
                "Bad" -> R.drawable.dk_bad_rating_gradient
                else -> R.drawable.dk_good_rating_gradient
            }
        )

    /** A final mark's background by its mood, square. */
    fun getFinalMarkBackground(context: Context, mark: Mark?): Drawable? = getMarkBackground(context, mark, false)

    /** The average's background by the subject's weather. */
    fun getAverageMarkBackgroundByWeather(context: Context, subject: Subject?): Drawable? =
        ContextCompat.getDrawable(
            context,
            when (subject?.subjectMood) {
                "NotSet", "Sunny" -> R.drawable.average_mark_background_gradient_good
                "Cloudy" -> R.drawable.average_mark_background_gradient_normal
                "Rain", "Storm" -> R.drawable.average_mark_background_gradient_bad
                else -> R.drawable.average_mark_background_default
            }
        )

    /** The average's background by the mood of the average (a mark that carries only averageMarkMood). */
    fun getAverageMarkBackground(context: Context, mark: Mark): Drawable? =
        ContextCompat.getDrawable(
            context,
            when (mark.averageMarkMood) {
                "Good" -> R.drawable.average_mark_background_gradient_good
                "Average" -> R.drawable.average_mark_background_gradient_normal
                "Bad" -> R.drawable.average_mark_background_gradient_bad
                else -> R.drawable.average_mark_background_default
            }
        )
}
