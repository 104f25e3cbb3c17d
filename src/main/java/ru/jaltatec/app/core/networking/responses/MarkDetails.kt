/*
 * Holds the marks given for one work. getMark formats the first two marks for display, and
 * getWorstMark picks the lower of them, ignoring a trailing plus or minus.
 */
package ru.jaltatec.app.core.networking.responses

import kotlin.text.removeSuffix

data class MarkDetails(

    val isFinal: Boolean,

    val isImportant: Boolean,

    val markType: String,

    val markTypeText: String,

    val marks: List<Mark>

) {
    
    fun getMark(): String {
        return if (marks.isNotEmpty()) {
            // With two or more marks, only the first two are shown, as in 4/5.
            return if (marks.size <= 1) {
                marks[0].value.toString()
            } else {
                marks[0].value + "/" + marks[1].value
            }
        } else ""
    }

    fun getWorstMark(): Mark? {
        return when {
            marks.size in 0..1 -> marks.getOrNull(0)
            else -> try {
                // Suffixes are stripped, so 5- compares as 5. A tie returns the second mark, and a
                // non-numeric value makes the result null.
                val firstMark = Integer.parseInt(withoutSign(marks[0].value) ?: "0")
                val secondMark = Integer.parseInt(withoutSign(marks[1].value) ?: "0")
                if (firstMark < secondMark) marks[0] else marks[1]
            } catch (e: Exception) {
                null
            }
        }
    }

    private fun withoutSign(markValue: String?): String? {
        return markValue?.removeSuffix("-")?.removeSuffix("+")
    }
}
