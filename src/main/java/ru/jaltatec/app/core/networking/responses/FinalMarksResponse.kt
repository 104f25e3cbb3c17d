package ru.jaltatec.app.core.networking.responses

/** A person's final marks, a row per subject. */
data class FinalMarksResponse(val finalMarks: List<FinalMark>? = null) : BaseResponse()

/** A subject's final marks: one per finished period, and the year's once the year is over. */
data class FinalMark(
    val subject: Subject? = null,
    val periodMarks: List<PeriodMark>? = null,
    val yearMark: String? = null,
) {
    data class PeriodMark(val period: Period? = null, val value: String? = null)
}
