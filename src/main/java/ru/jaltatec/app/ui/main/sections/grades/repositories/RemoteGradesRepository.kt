package ru.jaltatec.app.ui.main.sections.grades.repositories

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.responses.FinalMarksResponse
import ru.jaltatec.app.core.networking.responses.MarksResponse
import ru.jaltatec.app.ui.main.sections.grades.data.FinalMarksRequestData

/**
 * Passes calls straight to the inherited dnevnikApi (which reads the stored token), adding no
 * mapping, so each subscription to the returned Single goes to the network. The last answers are
 * kept in the subjects the interface asks for.
 */
class RemoteGradesRepository : RemoteRepository(), GradesRepository {

    override var lastMarksResponseSubject = BehaviorSubject.create<MarksResponse>()
    override var lastFinalMarksResponseSubject = BehaviorSubject.create<FinalMarksResponse>()

    override fun getGrades(
        userId: Long,
        groupId: Long,
        periodId: Long
    ): Single<MarksResponse> {
        return dnevnikApi.getPersonMarks(userId, groupId, periodId).doOnSuccess { lastMarksResponseSubject.onNext(it) }
    }

    override fun getFinalGrades(
        finalMarksRequestData: FinalMarksRequestData
    ): Single<FinalMarksResponse> {
        return dnevnikApi.getFinalGrades(finalMarksRequestData.personId, finalMarksRequestData.groupId)
            .doOnSuccess { lastFinalMarksResponseSubject.onNext(it) }
    }

    /** This repository flags no new marks: GradesRepositoryImpl does. */
    override fun updateMarksIndicators(newMarksIds: List<Long>) {
    }
}
