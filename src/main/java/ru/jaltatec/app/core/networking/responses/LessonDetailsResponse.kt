package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.LessonImportantWork

/** A lesson with its homework, the works that count for the marks and the subject's averages. */
data class LessonDetailsResponse(
    val lesson: Lesson? = null,
    val importantWorks: List<LessonImportantWork>? = null,
    val averageMarks: AverageMark? = null,
    val formativeMarks: FormativeMarks? = null,
) : BaseResponse()
