/*
 * Fetches a person's marks and final marks from the API and pushes each successful response into a
 * BehaviorSubject, so observers always see the latest one. updateMarksIndicators then edits the
 * "new" flags on the cached marks response and publishes it again.
 */
package ru.jaltatec.app.ui.main.sections.grades.repositories

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.responses.FinalMarksResponse
import ru.jaltatec.app.core.networking.responses.MarksResponse
import ru.jaltatec.app.ui.main.sections.grades.data.FinalMarksRequestData

class GradesRepositoryImpl(val api: DnevnikApi) : GradesRepository {

    override var lastMarksResponseSubject = BehaviorSubject.create<MarksResponse>()
    override var lastFinalMarksResponseSubject = BehaviorSubject.create<FinalMarksResponse>()

    override fun getGrades(
        userId: Long,
        groupId: Long,
        periodId: Long
    ): Single<MarksResponse> {
        return api.getPersonMarks(userId, groupId, periodId).doOnSuccess {
            lastMarksResponseSubject.onNext(it)
        }
    }

    override fun getFinalGrades(
        finalMarksRequestData: FinalMarksRequestData
    ): Single<FinalMarksResponse> {
        return api.getFinalGrades(
            finalMarksRequestData.personId,
            finalMarksRequestData.groupId
        ).doOnSuccess {
            lastFinalMarksResponseSubject.onNext(it)
        }
    }

    /**
     * Works only on the cached response, so nothing happens if no marks response has arrived yet.
     */
    override fun updateMarksIndicators(newMarksIds: List<Long>) {
        lastMarksResponseSubject.value?.copy()?.apply {
            periodMarks?.forEach {
                it.recentMarks?.forEach { mark ->
                    if (mark.isNew != newMarksIds.contains(mark.firstMark?.id) && mark.isNew != null) {
                        mark.isNew = !mark.isNew!!
                        lastMarksResponseSubject.onNext(this)
                    }
                }
            }
        }
    }
}
