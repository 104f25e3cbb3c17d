/*
 * Loads the final marks of the last selected person's class and lists them through
 * FinalMarksAdapter. The adapter is built over finalMarks, which show refills in place before
 * notifying it. Loading runs on the io scheduler while the page's spinner shows. A failure shows
 * the loading error, an empty answer shows the empty state, and pull to refresh loads again.
 */
package ru.jaltatec.app.ui.main.sections.grades.views

import android.os.Bundle
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.FinalMark
import ru.jaltatec.app.core.networking.responses.FinalMarksResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.grades.data.FinalMarksRequestData
import ru.jaltatec.app.ui.main.sections.grades.repositories.GradesRepository
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.FinalMarksAdapter

/** The final-marks page: a row per subject with its final marks of the finished periods and of the year. */
class FinalGradesFragment : GradesCoreFragment() {
    @Inject
    lateinit var repository: GradesRepository

    private val finalMarks = arrayListOf<FinalMark>()
    /**
     * Built with the fragment, before any view exists, and reused each time the view is made.
     */
    private val adapter = FinalMarksAdapter(finalMarks)
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DnevnikApp.dnevnikAppComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.adapter = adapter
        load()
    }

    override fun load() {
        val person = Storage.userContext.lastSelectedPerson()
        // With no selected person, both ids are 0.
        disposables.add(repository.getFinalGrades(FinalMarksRequestData(person?.personId ?: 0L, person?.group?.id ?: 0L))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doFinally { hideLoading() }
            .subscribe({ show(it) }, { showError(R.string.loading_error) }))
    }

    private fun show(response: FinalMarksResponse) {
        finalMarks.clear()
        finalMarks.addAll(response.finalMarks.orEmpty())
        adapter.notifyDataSetChanged()
        // The empty state is chosen after the list is filled, so it follows the latest answer.
        if (finalMarks.isEmpty()) showEmpty(R.drawable.group, R.string.final_marks_empty) else hideEmpty()
    }

    override fun onRefresh() = load()

    override fun onDestroyView() {
        // Clearing stops pending loads from touching a destroyed view.
        disposables.clear()
        super.onDestroyView()
    }
}
