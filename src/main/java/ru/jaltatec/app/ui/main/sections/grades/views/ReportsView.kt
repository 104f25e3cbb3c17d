package ru.jaltatec.app.ui.main.sections.grades.views

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.AveragesReport
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark

/** The reports page. */
interface ReportsView : CoreView {
    fun showEmpty()
    fun hideEmpty()
    fun showReportDetails(subjectAverageMark: SubjectAverageMark)
    fun showReportDetails(averagesReport: AveragesReport)
}
