package ru.jaltatec.app.ui.main.sections.grades.repositories

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import ru.jaltatec.app.core.networking.responses.FinalMarksResponse
import ru.jaltatec.app.core.networking.responses.MarksResponse
import ru.jaltatec.app.ui.main.sections.grades.data.FinalMarksRequestData

/** The marks by subject and the final marks, with the last answers kept for the screens that show them. */
interface GradesRepository {
    var lastMarksResponseSubject: BehaviorSubject<MarksResponse>
    var lastFinalMarksResponseSubject: BehaviorSubject<FinalMarksResponse>

    fun getGrades(userId: Long, groupId: Long, periodId: Long): Single<MarksResponse>

    fun getFinalGrades(finalMarksRequestData: FinalMarksRequestData): Single<FinalMarksResponse>

    /** Flags the listed marks as new and the others as seen. */
    fun updateMarksIndicators(newMarksIds: List<Long>)
}
