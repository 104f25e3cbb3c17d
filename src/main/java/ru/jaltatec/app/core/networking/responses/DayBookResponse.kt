package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.AskTeacher

/** The days of a person's daybook in the asked range. */
data class DayBookResponse(val days: List<DayBookDay>? = null) : BaseResponse()

/** One day: its date (seconds, at the day's start), lessons and how much of its homework is done. */
data class DayBookDay(
    val date: Long? = null,
    val lessons: List<Lesson>? = null,
    val dayHomeworksProgress: DayHomeWorksProgress? = null,
    val hasImportantWork: Boolean? = null,
    val askTeacher: AskTeacher? = null,
) {
    fun hasHomeworks(): Boolean = (dayHomeworksProgress?.totalLessonsWithHomeworksCount ?: 0) > 0
}

data class DayHomeWorksProgress(
    var completedLessonsWithHomeworksCount: Int? = null,
    val totalLessonsWithHomeworksCount: Int = 0,
) {
    /** Done homework in percent of the day's homework, computed from the counts so it follows a tick. */
    val precentageComplete: Int
        get() = if (totalLessonsWithHomeworksCount == 0) 0
        else (completedLessonsWithHomeworksCount ?: 0) * 100 / totalLessonsWithHomeworksCount
}
