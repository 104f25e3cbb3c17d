package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** A share of the class marks (by mood) a mark falls into. */
data class Category(
    val markNumber: Int = 0,
    val name: String? = null,
    val mood: String? = null,
    val weight: Number = 0,
    val percentWeight: Float = 0f,
    val positiveRate: Float = 0f,
    val goodSum: Float = 0f,
    val averageSum: Float = 0f,
    val badSum: Float = 0f,
) : Serializable {
    companion object {
        private val moods = listOf("Good", "Average", "Bad")

        /** Good before Average before Bad, then the larger share first. */
        val moodAndValueComparator: Comparator<Category> =
            compareBy<Category> { moods.indexOf(it.mood).let { i -> if (i < 0) moods.size else i } }
                .thenByDescending { it.positiveRate }
    }
}
