package ru.jaltatec.app.ui.main.rating.repository

import io.reactivex.Single
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.RatingResponse

/** The rating of a person in a group, with the last answer and the places last shown kept for the screen. */
interface RatingRemoteRepository {
    var lastResponse: RatingResponse?
    var lastRankingPlaces: List<RankingPlace>?

    fun getRating(personId: Long, groupId: Long): Single<RatingResponse>
}
