package ru.jaltatec.app.core.networking.responses

import android.content.Context
import ru.jaltatec.app.R

/** A reporting period of a period group (a quarter, a half-year...), numbered from 1 within its group. */
data class Period(
    val id: Long = 0,
    val type: String? = null,
    val number: Int? = null,
    val current: Boolean? = null,
) {
    enum class Type { HalfYear, Quarter, Semester, Trimester, Module }

    /** For example "2 четверть". */
    fun getLocalizedNameWithNumber(context: Context): String {
        val name = when (type) {
            Type.HalfYear.name -> R.string.period_half_year
            Type.Quarter.name -> R.string.period_quarter
            Type.Semester.name -> R.string.period_semester
            Type.Trimester.name -> R.string.period_trimester
            else -> R.string.period_module
        }
        return context.getString(R.string.period_name_with_number, number ?: 1, context.getString(name))
    }
}
