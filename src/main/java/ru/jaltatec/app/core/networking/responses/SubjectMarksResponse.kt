package ru.jaltatec.app.core.networking.responses

/** A subject's marks in a period, with its averages and final marks. */
data class SubjectMarksResponse(
    val subject: Subject? = null,
    val periodName: String? = null,
    val averageMark: AverageMark? = null,
    val summativeMarks: SummativeMarks? = null,
    val finalMarks: List<SubjectFinalMark>? = null,
    val marks: List<SubjectMark>? = null,
) : BaseResponse() {
    /** The section (СОР) and quarter (СОЧ) summative marks. */
    data class SummativeMarks(val sectionMarkString: String? = null, val quarterMarkString: String? = null)

    fun getSubjectFinalMarks(): List<SubjectFinalMark>? = finalMarks

    fun getSubjectMarks(): List<SubjectMark>? = marks

    /** The marks not yet seen, of the final marks and the rows. */
    fun fetchNewMarks(): List<Mark> =
        finalMarks.orEmpty().filter { it.isNew() == true }.flatMap { it.marks.orEmpty() } +
            marks.orEmpty().filter { it.isNew() == true }.flatMap { it.marks.orEmpty() }
}

/** The head of the subject progress list: the period, its averages or summative marks, the subject's mood. */
class SubjectProgressAverageMarksWrapper(response: SubjectMarksResponse) : ru.jaltatec.app.ui.main.sections.feed.views.FeedItem() {
    val periodName = response.periodName
    val summativeMarks = response.summativeMarks
    val averageMark = response.averageMark
    val subject = response.subject
    val hasFinalMarks: Boolean? = !response.finalMarks.isNullOrEmpty()

    fun hasSummativeMark(): Boolean = summativeMarks != null

    fun hasAverageMark(): Boolean = averageMark != null

    override fun getItemId(): Long = subject?.id ?: 0L

    override fun getViewType(): ViewType = ViewType.SUBJECT_PROGRESS_AVERAGE_MARK
}
