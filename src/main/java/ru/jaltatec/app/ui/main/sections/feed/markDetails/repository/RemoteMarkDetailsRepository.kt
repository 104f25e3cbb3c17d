package ru.jaltatec.app.ui.main.sections.feed.markDetails.repository

import io.reactivex.Single
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.markDetailsScreen.MarkDetailsResponse

/** The details of a mark for the mark details screen. */
class RemoteMarkDetailsRepository : RemoteRepository() {
    fun getMarkDetails(token: String, personId: Long, groupId: Long, markId: Long): Single<MarkDetailsResponse> =
        getDnevnikApi().getMarkDetailsScreen(token, personId, groupId, markId)
}
