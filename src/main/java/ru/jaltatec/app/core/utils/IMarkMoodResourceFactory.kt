package ru.jaltatec.app.core.utils

import android.content.res.ColorStateList

/** Colours of a mark mood (Good, Average, Bad). */
interface IMarkMoodResourceFactory {
    fun getSubjectMoodColor(mood: String): Int

    fun getDarkSubjectMoodColor(mood: String): Int

    fun getMoodColorStateList(mood: String): ColorStateList
}
