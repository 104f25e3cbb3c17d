package ru.jaltatec.app.core.utils

import java.util.Calendar

import ru.jaltatec.app.R

object HomeworkProgressBackgroundFactory {

    /**
     * Picks the image by day of year modulo 11, so it changes daily and repeats every 11 days. For
     * example, day 40 gives 7, which selects background_7; a remainder of 0 selects background_11.
     */
    fun getResByProgress(): Int {
        val day = Calendar.getInstance()[Calendar.DAY_OF_YEAR] % 11
        return when {
            (day in 1..1) -> R.drawable.homework_progress_background_1
            (day in 2..2) -> R.drawable.homework_progress_background_2
            (day in 3..3) -> R.drawable.homework_progress_background_3
            (day in 4..4) -> R.drawable.homework_progress_background_4
            (day in 5..5) -> R.drawable.homework_progress_background_5
            (day in 6..6) -> R.drawable.homework_progress_background_6
            (day in 7..7) -> R.drawable.homework_progress_background_7
            (day in 8..8) -> R.drawable.homework_progress_background_8
            (day in 9..9) -> R.drawable.homework_progress_background_9
            (day in 10..10) -> R.drawable.homework_progress_background_10
            (day in 0..0) -> R.drawable.homework_progress_background_11
            else -> R.drawable.progress_background
        }
    }
}
