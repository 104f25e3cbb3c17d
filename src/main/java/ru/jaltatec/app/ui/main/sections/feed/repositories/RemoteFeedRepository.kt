/*
 * Implements FeedRepository by passing each call straight to the API object from the inherited
 * getDnevnikApi() and returning that call's Single unchanged. Nothing is cached, retried or
 * scheduled here, so threading and error handling are left to whoever subscribes. Every request
 * carries the auth token and the person id, which the API uses to pick the user.
 */
package ru.jaltatec.app.ui.main.sections.feed.repositories

import io.reactivex.Single
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.responses.AdsIndicatorsWrapper
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.MarkDetailsResponse
import ru.jaltatec.app.core.networking.responses.UserFeedResponse

class RemoteFeedRepository : RemoteRepository(), FeedRepository {

    override fun getFeed(token: String, personId: Long, groupId: Long,
                         date: Long): Single<UserFeedResponse> =
            getDnevnikApi().getUserFeed(token, groupId, personId)

    override fun getMarkDetails(token: String,
                       personId: Long,
                       groupId: Long,
                       markId: Long): Single<MarkDetailsResponse> =
            getDnevnikApi().getMarksDetails(token, personId, groupId, markId)

    /**
     * Reports which ads were shown; the ids go wrapped in AdsIndicatorsWrapper, not as a bare
     * list.
     */
    override fun markAdsAsViewed(token: String, personId: Long, ids: AdsIndicatorsWrapper): Single<BaseResponse> =
            getDnevnikApi().sendAdsViewEvent(token, personId, ids)

    /**
     * Sends the ids of marks the user has seen, as an array.
     */
    override fun markMarksAsViewed(token: String,
                                   personId: Long,
                                   marksIds: Array<Long>): Single<BaseResponse> =
            getDnevnikApi().sendRecentMarksViewEvent(token, personId, marksIds)

    /**
     * Joins every topic in topicIds in one request.
     */
    override fun joinTopics(token: String, personId: Long, topicIds: List<Long>): Single<BaseResponse> =
            getDnevnikApi().joinTopics(token, personId, topicIds)

    override fun refuseTopicInvitation(token: String, personId: Long): Single<BaseResponse> =
            getDnevnikApi().refuseTopicInvitation(token, personId)
}
