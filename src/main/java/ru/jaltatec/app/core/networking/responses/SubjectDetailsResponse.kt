package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.Subject
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A subject's marks in a period with the person's and the class's average charts. */
data class SubjectDetailsResponse(
    val subject: Subject? = null,
    val reportsPlot: ReportDetailsResponse? = null,
    val groupReportsPlot: ReportDetailsResponse? = null,
    val rating: Rating? = null,
    val finalMarks: List<SubjectFinalMark>? = null,
    val marks: List<SubjectMark>? = null,
) : BaseResponse() {
    data class Rating(val rankingPlaces: List<RankingPlace>? = null)
}

/** The head of the subject details list. */
class SubjectAverageMarksWrapper(val subjectDetailsResponse: SubjectDetailsResponse?, val backgroundColor: Int? = null) : FeedItem() {
    override fun getItemId(): Long = subjectDetailsResponse?.subject?.id ?: 0L

    override fun getViewType(): ViewType = ViewType.SUBJECT_AVERAGE_MARKS
}
