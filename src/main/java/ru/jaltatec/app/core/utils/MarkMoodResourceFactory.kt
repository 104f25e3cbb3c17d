/*
 * Turns a mood string into colors and a ColorStateList for the IMarkMoodResourceFactory interface.
 * Each value is resolved against the application Context that the instance holds.
 */
package ru.jaltatec.app.core.utils

import android.content.Context
import android.content.res.ColorStateList

import androidx.core.content.ContextCompat

import ru.jaltatec.app.R

class MarkMoodResourceFactory(
    val applicationContext: Context
) : IMarkMoodResourceFactory {

    override fun getSubjectMoodColor(mood: String): Int =
        ContextCompat.getColor(
            applicationContext,
            when (mood) {
                "Good" -> R.color.dk_grass
                "Average" -> R.color.dk_dusty_orange
                "Bad" -> R.color.dk_scarlet
                else -> R.color.dk_wild_gray
            }
        )

    /**
     * These are darker counterparts of getSubjectMoodColor, and an unknown mood gives blue_gray
     * rather than dk_wild_gray.
     */
    override fun getDarkSubjectMoodColor(mood: String): Int =
        ContextCompat.getColor(
            applicationContext,
            when (mood) {
                "Good" -> R.color.dk_dark_grass
                "Average" -> R.color.dk_dark_orange
                "Bad" -> R.color.dk_dark_red
                else -> R.color.blue_gray
            }
        )

    /**
     * Every state spec maps to the same mood color. Any state set matches either the enabled entry
     * or the not-enabled entry, so the list always resolves to getSubjectMoodColor(mood) whatever
     * the view state.
     */
    override fun getMoodColorStateList(mood: String): ColorStateList =
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_pressed)
            ),
            intArrayOf(
                getSubjectMoodColor(mood),
                getSubjectMoodColor(mood),
                getSubjectMoodColor(mood),
                getSubjectMoodColor(mood)
            )
        )
}
