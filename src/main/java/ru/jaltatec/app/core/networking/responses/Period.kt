package ru.jaltatec.app.core.networking.responses

import android.content.Context
import ru.jaltatec.app.R

/** A reporting period (quarter, half-year...) of the school year. */
data class Period(val id: Long? = null, val number: Int? = null, val type: String? = null, val current: Boolean? = null) {
    /** "2 четверть", "1 полугодие". */
    fun getLocalizedNameWithNumber(context: Context): String = context.getString(
        if (type == "HalfYear") R.string.period_half_year_n else R.string.period_quarter_n, number ?: 0
    )
}
