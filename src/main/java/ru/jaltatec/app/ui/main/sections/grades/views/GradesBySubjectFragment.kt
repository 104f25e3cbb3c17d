/*
 * Lists subject cards from the repository's last marks response and opens a subject's details on a
 * tap. The list is filled only through the subscription to lastMarksResponseSubject; load starts
 * the request and uses its own result only for the spinner and errors. While the view exists, new
 * mark ids from NewContentIndicators go to the repository so it can update the new flags. The
 * period comes from the parent fragment's arguments, and otherwise from the person's current or
 * first period.
 */
package ru.jaltatec.app.ui.main.sections.grades.views

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.SubjectDetailsNestedGraphArgs
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.MarksResponse
import ru.jaltatec.app.core.networking.responses.SubjectMarks
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.NewContentIndicators
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedAdapter
import ru.jaltatec.app.ui.main.sections.grades.repositories.GradesRepository

/**
 * The marks-by-subject page: a card per subject for the period the grades tab was opened with (else the
 * person's current one). New marks are flagged as the app learns of them; a card opens the subject's details.
 */
class GradesBySubjectFragment : GradesCoreFragment(), FeedItemClickListener {
    @Inject
    lateinit var repository: GradesRepository

    private val items = arrayListOf<FeedItem>()
    /**
     * paid is false here, so the cards bind as unpaid.
     */
    private val adapter = FeedAdapter(items, false, this)
    private val disposables = CompositeDisposable()

    /**
     * Read again on each access, so a switch of person shows on the next load or tap.
     */
    private val person: ContextPerson? get() = Storage.userContext.lastSelectedPerson()

    private val periodId: Long
        get() = parentFragment?.arguments?.getLong("periodId")?.takeIf { it != 0L }
            ?: person?.reportingPeriodGroup?.currentOrFirstExistsPeriod?.id ?: 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DnevnikApp.dnevnikAppComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.adapter = adapter
        // A BehaviorSubject replays its last response, if it has one, at once, so a view that is
        // made again shows data before the new load returns.
        disposables.add(repository.lastMarksResponseSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { show(it) })
        disposables.add(NewContentIndicators.newMarksIdsSubject.subscribe { repository.updateMarksIndicators(it) })
        load()
    }

    private fun show(response: MarksResponse) {
        items.clear()
        items.addAll(response.periodMarks.orEmpty())
        adapter.notifyDataSetChanged()
        if (items.isEmpty()) showEmpty(R.drawable.group, R.string.subjects_no_created_yet) else hideEmpty()
    }

    override fun load() {
        val person = person
        disposables.add(repository.getGrades(person?.personId ?: 0L, person?.group?.id ?: 0L, periodId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doFinally { hideLoading() }
            .subscribe({}, { showError(R.string.loading_error) }))
    }

    override fun onRefresh() = load()

    override fun feedItemClick(feedItem: FeedItem?, view: View?, pos: Int?) {
        // A tap on anything other than a subject card that has a subject does nothing.
        val subject = (feedItem as? SubjectMarks)?.subject ?: return
        val person = person
        // The same period that loaded the list is passed on to the details graph.
        val args = SubjectDetailsNestedGraphArgs.Builder(person?.personId ?: 0L, person?.group?.id ?: 0L, subject.id, periodId).build()
        findNavController().navigate(R.id.action_gradesTabsFragment_to_subjectDetailsNestedGraph, args.toBundle())
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
