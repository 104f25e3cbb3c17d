/*
 * Declares the remote source of rating data as an RxJava Single keyed by token, person id and
 * group id.
 */
package ru.jaltatec.app.ui.main.sections.rating.repository

import io.reactivex.Single

import ru.jaltatec.app.core.networking.responses.RatingResponse

interface RatingRemoteRepository {

    fun getRating(token: String, personId: Long, groupId: Long): Single<RatingResponse>
}
