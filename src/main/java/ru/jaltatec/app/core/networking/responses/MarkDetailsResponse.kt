/*
 * Response holding one mark's details for a lesson and subject, plus optional averages, summative
 * marks, reports plot and ranking place.
 */
package ru.jaltatec.app.core.networking.responses

data class MarkDetailsResponse(
    val date: Long,
    val lessonId: Long,
    val markDetails: MarkDetails,
    val subject: Subject,
    val averageMarks: AverageMark?,
    val summativeMarks: SummativeMark?,
    val reportsPlot: ReportDetailsResponse?,
    val rankingPlace: RankingPlace?,
) : BaseResponse() {
    fun hasSummativeMark(): Boolean = summativeMarks != null
}
