/*
 * Fetches a person's rating for a group from the API and keeps each successful response in
 * lastResponse, where later reads can find it.
 */
package ru.jaltatec.app.ui.main.rating.repository

import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.RatingResponse

class RatingRemoteRepositoryImpl(val api: DnevnikApi)
    : RatingRemoteRepository {

    override var lastResponse: RatingResponse? = null
    override var lastRankingPlaces: List<RankingPlace>? = null

    override fun getRating(personId: Long, groupId: Long): Single<RatingResponse> {
        // doOnSuccess writes the cache only when the Single succeeds. An error leaves the previous
        // response in place.
        return api.getRating(personId, groupId).doOnSuccess { lastResponse = it }
    }

}
