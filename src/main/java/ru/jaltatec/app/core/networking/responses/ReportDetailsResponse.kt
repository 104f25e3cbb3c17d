package ru.jaltatec.app.core.networking.responses

import android.content.Context
import java.io.Serializable

/** A subject's (or a knowledge-area group's) averages week by week, a report per reporting period. */
data class ReportDetailsResponse(
    val subject: Subject? = null,
    val averageMarks: AverageMark? = null,
    val formativeMarks: FormativeMarks? = null,
    val reportingPeriodsReports: List<ReportingPeriodsReport>? = null,
    val plotOptions: PlotOptions? = null,
) : BaseResponse(), Serializable {
    /** The marks of the y axis with their moods. */
    data class PlotOptions(val yAxis: List<AxisValue>? = null) : Serializable

    data class AxisValue(val value: Long? = null, val mood: String? = null) : Serializable

    fun hasFormativeMarks(): Boolean? = formativeMarks != null
}

/** A period's average mark at the end of each of its weeks (weeks numbered from 0). */
data class ReportingPeriodsReport(
    val period: Period? = null,
    val isCurrent: Boolean? = null,
    val weekAverages: List<WeekAverage>? = null,
) : Serializable {
    data class WeekAverage(val number: Int? = null, val value: Float? = null, val isCurrentWeek: Boolean? = null) : Serializable

    /** The colour of the period's line, set by the screen. */
    var color: Int? = null

    fun getLocalizedPeriodName(context: Context): String? = period?.getLocalizedNameWithNumber(context)
}
