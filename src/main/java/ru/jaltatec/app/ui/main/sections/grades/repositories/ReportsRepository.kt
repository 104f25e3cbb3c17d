package ru.jaltatec.app.ui.main.sections.grades.repositories

import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.GradesReportResponse
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse

/** The grades reports: averages by knowledge area, and a subject's or an area's averages week by week. */
interface ReportsRepository {
    fun getReportDetailsBySubject(token: String, personId: Long, groupId: Long, subjectId: Long): Single<ReportDetailsResponse>

    fun getReportDetailsByKnowledgeAreaGroup(token: String, personId: Long, groupId: Long, knowledgeAreaGroup: String): Single<ReportDetailsResponse>

    fun getReport(token: String, personId: Long, groupId: Long): Single<GradesReportResponse>
}
