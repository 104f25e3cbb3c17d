package ru.jaltatec.app.core.networking.wrappers

import androidx.annotation.ColorRes
import com.github.mikephil.charting.formatter.IValueFormatter
import ru.jaltatec.app.core.networking.responses.ReportingPeriodsReport

/** A period's report with the look of its line on a chart. */
class ReportingPeriodsReportWrapper(val report: ReportingPeriodsReport?) {
    @ColorRes
    var color: Int? = null
    var valueFormatter: IValueFormatter? = null
    var valueTextSize: Float? = null
}
