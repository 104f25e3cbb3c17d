/*
 * Wraps the API calls for one subject's mark details. It keeps the last successful response in
 * lastResponse and sends a view event for a set of mark ids.
 */
package ru.jaltatec.app.ui.main.sections.grades.subjectDetails.repository

import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.requests.RecentMarksViewEventRequest
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.SubjectDetailsResponse
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

class SubjectDetailsRepositoryImpl(
    private val dnevnikApi: DnevnikApi
) : SubjectDetailsRepository {

    override var lastResponse: SubjectDetailsResponse? = null
    /**
     * Starts empty and is only kept here for callers; nothing in this class fills it.
     */
    override var subjectItems: ArrayList<FeedItem> = ArrayList()

    override fun getSubjectMarks(
        personId: Long,
        groupId: Long,
        subjectId: Long,
        periodId: Long
    ): Single<SubjectDetailsResponse> {
        return dnevnikApi.getSubjectDetails(personId, groupId, subjectId, periodId)
            .doOnSuccess { response -> lastResponse = response }
    }

    override fun markMarksAsViewed(personId: Long, marksIds: Array<Long>): Single<BaseResponse> {
        // The ids become the body of the view-event request. No response is cached.
        return RecentMarksViewEventRequest(marksIds).run {
            dnevnikApi.sendRecentMarksViewEvent(personId, this)
        }
    }
}
