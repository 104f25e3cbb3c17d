/*
 * Declares the feed section's backend operations as RxJava Singles, each taking an access token
 * and a person id. Implementations decide how each call is made, and callers subscribe and choose
 * the threads.
 */
package ru.jaltatec.app.ui.main.sections.feed.repositories

import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.AdsIndicatorsWrapper
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.MarkDetailsResponse
import ru.jaltatec.app.core.networking.responses.UserFeedResponse

/** The feed's calls to the backend. */
interface FeedRepository {
    fun getFeed(token: String, personId: Long, groupId: Long, date: Long): Single<UserFeedResponse>

    fun getMarkDetails(token: String, personId: Long, groupId: Long, markId: Long): Single<MarkDetailsResponse>

    /**
     * The ad ids travel wrapped in one AdsIndicatorsWrapper object, not as a bare collection.
     */
    fun markAdsAsViewed(token: String, personId: Long, ids: AdsIndicatorsWrapper): Single<BaseResponse>

    /**
     * The mark ids come as an Array<Long>, while joinTopics takes a List<Long>, so callers must
     * pass the matching collection type.
     */
    fun markMarksAsViewed(token: String, personId: Long, marksIds: Array<Long>): Single<BaseResponse>

    fun joinTopics(token: String, personId: Long, topicIds: List<Long>): Single<BaseResponse>

    fun refuseTopicInvitation(token: String, personId: Long): Single<BaseResponse>
}
