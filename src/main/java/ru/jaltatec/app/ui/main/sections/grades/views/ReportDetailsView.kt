/*
 * Declares what a screen showing report details must be able to render, so a presenter can drive
 * it without knowing its widgets: a period selector, average marks, the knowledge area or group
 * name, per-period reports and charts, and a subject click target. The `averageMarkTrend`
 * parameter of `displayPeriodReports` defaults to "Up" and `isPrimary` in `addChart` defaults to
 * false, so callers may omit them.
 */
package ru.jaltatec.app.ui.main.sections.grades.views

import java.util.ArrayList

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.AverageMark
import ru.jaltatec.app.core.networking.responses.AveragesReport
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse
import ru.jaltatec.app.core.networking.responses.ReportingPeriodsReport
import ru.jaltatec.app.core.networking.responses.Subject
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark

interface ReportDetailsView : CoreView {
    fun setPeriodSelector(periods: List<ReportingPeriodsReport>)
    fun displayAvgMark(averageMark: AverageMark?)
    fun displayKnowledgeArea(subject: Subject?)
    fun displayGroupKnowledgeArea(name: String?)
    fun displayPeriodReports(reports: ArrayList<ReportingPeriodsReport>, averageMarkTrend: String? = "Up")
    fun displayAllSubjectMarksButton()
    fun showReport(report: AveragesReport)
    fun showDetailsBySubject(response: ReportDetailsResponse?)
    fun clearCharts()
    fun showAvgMark(avgMark: SubjectAverageMark)
    fun setSubjectClickListener(subject: Subject?)
    /**
     * `clearCharts` and repeated `addChart` calls let a caller rebuild the chart set, with
     * `isPrimary` marking one chart apart from the rest.
     */
    fun addChart(report: ReportingPeriodsReport, isPrimary: Boolean = false, color: Int?, averageMarkTrend: String?)
}
