/*
 * Passes each daybook request straight to DnevnikApi, changing only the order of the arguments.
 * The API takes the ids first and the token after them.
 */
package ru.jaltatec.app.ui.main.sections.daybook.repositories

import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.DayBookResponse
import ru.jaltatec.app.core.networking.responses.LessonDetailsResponse
import ru.jaltatec.app.core.networking.responses.ScheduleCompleteResponse

/** A person's lessons and homework. Dates are in seconds. */
interface DayBookRepository {
    /**
     * dateFrom and dateTo go to the API unchanged, in the order given.
     */
    fun getDayBook(token: String, personId: Long, schoolId: Long, groupId: Long, dateFrom: Long, dateTo: Long): Single<DayBookResponse>
    /**
     * completed is the state being asked for; the answer's completed field holds the state the
     * server set.
     */
    fun setScheduleComplete(token: String, personId: Long, lessonId: Long, completed: Boolean): Single<ScheduleCompleteResponse>
    fun getLessonDetails(token: String, personId: Long, groupId: Long, lessonId: Long): Single<LessonDetailsResponse>
    /**
     * fileId is a String here, while the other ids are Long.
     */
    fun deleteAttachment(token: String, personId: Long, groupId: Long, lessonId: Long, fileId: String): Single<BaseResponse>
}

/**
 * Holds no state and returns each API Single as it is, so the caller handles token reading,
 * threading and retries, as LessonDetailsPresenter's withToken does.
 */
class DayBookRepositoryImpl(private val api: DnevnikApi) : DayBookRepository {
    /**
     * In this API call the token sits between groupId and the dates.
     */
    override fun getDayBook(token: String, personId: Long, schoolId: Long, groupId: Long, dateFrom: Long, dateTo: Long) =
        api.getDayBook(personId, schoolId, groupId, token, dateFrom, dateTo)

    override fun setScheduleComplete(token: String, personId: Long, lessonId: Long, completed: Boolean) =
        api.setScheduleComplete(personId, lessonId, token, completed)

    override fun getLessonDetails(token: String, personId: Long, groupId: Long, lessonId: Long) =
        api.getLessonDetails(personId, groupId, lessonId, token)

    override fun deleteAttachment(token: String, personId: Long, groupId: Long, lessonId: Long, fileId: String) =
        api.deleteLessonAttachment(personId, groupId, lessonId, fileId, token)
}
