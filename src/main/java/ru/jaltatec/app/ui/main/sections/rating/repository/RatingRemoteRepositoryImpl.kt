/*
 * Implements RatingRemoteRepository by passing the token, person and group ids straight to
 * DnevnikApi.getRating and returning its Single unchanged.
 */
package ru.jaltatec.app.ui.main.sections.rating.repository

import io.reactivex.Single

import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.responses.RatingResponse

class RatingRemoteRepositoryImpl(val api: DnevnikApi) : RatingRemoteRepository {

    override fun getRating(token: String, personId: Long, groupId: Long): Single<RatingResponse> =
        api.getRating(token, personId, groupId)
}
