/*
 * Forwards each report request unchanged to the DnevnikApi passed into the constructor, with the
 * caller supplying the token on every call. Nothing is mapped or cached, so each subscription to a
 * returned Single makes its own request.
 */
package ru.jaltatec.app.ui.main.sections.grades.repositories

import io.reactivex.Single

import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.responses.GradesReportResponse
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse

class RemoteReportsRepository(val api: DnevnikApi) : RemoteRepository(), ReportsRepository {
    override fun getReportDetailsBySubject(
        token: String,
        personId: Long,
        groupId: Long,
        subjectId: Long
    ): Single<ReportDetailsResponse> {
        return api.getGradesReportBySubject(token, personId, groupId, subjectId)
    }

    /**
     * Narrows the report by knowledge area group, which is passed as a string rather than as a
     * numeric id.
     */
    override fun getReportDetailsByKnowledgeAreaGroup(
        token: String,
        personId: Long,
        groupId: Long,
        knowledgeAreaGroup: String
    ): Single<ReportDetailsResponse> {
        return api.getGradesReportByGroup(token, personId, groupId, knowledgeAreaGroup)
    }

    override fun getReport(
        token: String,
        personId: Long,
        groupId: Long
    ): Single<GradesReportResponse> {
        return api.getGradesReport(token, personId, groupId)
    }
}
