package ru.jaltatec.app.ui.main.sections.grades.repositories

import io.reactivex.Single

import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.responses.FinalMarksResponse
import ru.jaltatec.app.core.networking.responses.MarksResponse

/**
 * Passes calls straight to the inherited dnevnikApi, adding no caching or mapping, so each
 * subscription to the returned Single goes to the network.
 */
class RemoteGradesRepository : RemoteRepository(), GradesRepository {

    override fun getGrades(
        token: String,
        userId: Long,
        groupId: Long,
        periodId: Long
    ): Single<MarksResponse> {
        return dnevnikApi.getPersonMarks(token, userId, groupId, periodId)
    }

    override fun fetchFinalGrades(
        token: String,
        userId: Long,
        groupId: Long
    ): Single<FinalMarksResponse> {
        return dnevnikApi.getFinalGrades(token, userId, groupId)
    }
}
