package ru.jaltatec.app.ui.main.sections.grades.subjectDetails.repository

import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.SubjectDetailsResponse
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A subject's marks and charts in a period, and the event that marks were seen. */
interface SubjectDetailsRepository {
    var lastResponse: SubjectDetailsResponse?
    var subjectItems: ArrayList<FeedItem>

    fun getSubjectMarks(personId: Long, groupId: Long, subjectId: Long, periodId: Long): Single<SubjectDetailsResponse>

    fun markMarksAsViewed(personId: Long, marksIds: Array<Long>): Single<BaseResponse>
}
