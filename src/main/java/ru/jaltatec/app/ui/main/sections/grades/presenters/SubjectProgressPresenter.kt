/*
 * Loads one subject's marks for a person, group and period, flattens the response into the feed
 * item list shown by the adapter, and reports newly seen marks as viewed. handleIntent reads the
 * ids and starts the load. A successful response rebuilds subjectItems before the view gets the
 * data, then sends the new marks' ids to the server. When that call succeeds, a broadcast goes out
 * for each mark and the matching list items lose their new flag. Both requests retry through
 * retryManager and are held in compositeDisposable.
 */
package ru.jaltatec.app.ui.main.sections.grades.presenters

import android.content.Intent
import android.os.Handler
import android.view.View
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.NetworkingPresenter
import ru.jaltatec.app.core.networking.responses.FeedTitle
import ru.jaltatec.app.core.networking.responses.Mark
import ru.jaltatec.app.core.networking.responses.SubjectFinalMark
import ru.jaltatec.app.core.networking.responses.SubjectMark
import ru.jaltatec.app.core.networking.responses.SubjectMarksResponse
import ru.jaltatec.app.core.networking.responses.SubjectProgressAverageMarksWrapper
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.ui.main.sections.daybook.views.LessonDetailsActivity
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.grades.repositories.SubjectProgressRepository
import ru.jaltatec.app.ui.main.sections.grades.views.SubjectProgressView
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.DateItem
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.SubjectDetailsAdapter

class SubjectProgressPresenter(private val repository: SubjectProgressRepository,
                               val view: SubjectProgressView) : NetworkingPresenter(view), FeedItemClickListener {

    var personId = 0L
    var groupId = 0L
    private var subjectId = 0L
    private var periodId = 0L

    private var subjectMarksResponse: SubjectMarksResponse? = null
    var subjectItems = arrayListOf<FeedItem>()

    internal val contentViewHandler = Handler()

    /**
     * The adapter keeps a reference to subjectItems, and transformMarksList changes that same list
     * in place with clear and add, so assigning a new list to subjectItems would leave the adapter
     * showing the old one.
     */
    var adapter = SubjectDetailsAdapter(subjectItems, true, this)

    fun handleIntent(intent: Intent) {
        // A missing extra reads as 0. The group id comes from the "id" key.
        personId = intent.getLongExtra("personId", 0)
        groupId = intent.getLongExtra("id", 0)
        subjectId = intent.getLongExtra("subjectId", 0)
        periodId = intent.getLongExtra("periodId", 0)

        loadSubjectMarks()
    }

    fun loadSubjectMarks() {
        // The token is read inside fromCallable, so retryWhen reads it again on each
        // resubscription. The progress indicator turns on at subscription and off in doFinally,
        // which runs on success, on error and on disposal.
        compositeDisposable.add(Single.fromCallable { Storage.getAccessToken() }
                .flatMap { token -> repository.getSubjectMarks(token, personId, groupId, subjectId, periodId) }
                .retryWhen { throwable -> throwable.flatMap { retryManager.observeRetry(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.displayProgress(true)}
                .doFinally { view.displayProgress(false) }
                .subscribe({ handleMarksResponse(it) }) { throwable -> handleMarksResponseError(throwable) }
        )
    }

    private fun handleMarksResponse(response: SubjectMarksResponse) {
        this.subjectMarksResponse = response

        // The list is rebuilt before showData and before the viewed request starts, so
        // markCurrentMarksAsViewed later finds the new items in it.
        transformMarksList(response)
        view.showData(response)

        startDelayedMarksViewer(response)
    }

    private fun startDelayedMarksViewer(subjectMarksResponse: SubjectMarksResponse) {
        val newMarks = subjectMarksResponse.fetchNewMarks()

        if (newMarks.isNotEmpty()) {
            val newMarkIds = fetchMarksIds(newMarks)
            // Failures here are only printed, so the items keep their new flag.
            compositeDisposable.add(Single.fromCallable { Storage.getAccessToken() }
                    .flatMap { token -> repository.markMarksAsViewed(token, personId, newMarkIds) }
                    .retryWhen { throwable -> throwable.flatMap { retryManager.observeRetry(it) } }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        sendReadIdsBroadcast(newMarks)
                        markCurrentMarksAsViewed(newMarkIds)
                    }) { throwable -> throwable.printStackTrace() })
        }
    }


    /**
     * For each SubjectFinalMark or SubjectMark item flagged new, only the id of the item's first
     * mark is compared. Title, date and average items are left alone. The adapter is refreshed
     * even if no flag changed.
     */
    internal fun markCurrentMarksAsViewed(newMarks: Array<Long>) {
        for (subjectItem in subjectItems) {
            if (subjectItem is SubjectFinalMark) {
                if (subjectItem.isNew() == true) {
                    if (newMarks.contains(subjectItem.marks?.get(0)?.getItemId())) {
                        subjectItem.setNew(false)
                    }
                }
            } else if (subjectItem is SubjectMark) {
                if (subjectItem.isNew() == true) {
                    if (newMarks.contains(subjectItem.marks?.get(0)?.getItemId())) {
                        subjectItem.setNew(false)
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    internal fun sendReadIdsBroadcast(newMarks: List<Mark>) {
        for (mark in newMarks) {
            // A mark's broadcast is skipped when the view has no context.
            view.getContext()?.let {
                mark.sendViewEventBroadcast(it)
            }
        }
    }

    private fun fetchMarksIds(newMarks: List<Mark>): Array<Long> {
        val ids = arrayListOf<Long>()
        for (mark in newMarks) {
            ids.add(mark.getItemId())
        }
        return ids.toTypedArray()
    }


    private fun transformMarksList(response: SubjectMarksResponse) {
        subjectItems.clear()
        // The average-marks wrapper always comes first, even when the response holds no marks.
        subjectItems.add(SubjectProgressAverageMarksWrapper(response))

        val finalMarks = response.getSubjectFinalMarks()
        val marks = response.getSubjectMarks()

        // The title row is added only when at least one of the two lists has entries.
        if ((finalMarks?.isNotEmpty() == true) || (marks?.isNotEmpty() == true)) {
            subjectItems.add(FeedTitle(view.getContext()?.getString(R.string.all_marks_for_this_subject)))
        }


        if (finalMarks?.isNotEmpty() == true) {
            subjectItems.addAll(finalMarks)
        }

        // The linked map keeps days in order of first appearance. For example, marks a, b, c, d on
        // days 5, 5, 7, 5 give a date row for day 5, then a, b, d, then a date row for day 7, then
        // c. A mark with no date is grouped under the day of 0L.
        if (marks != null) {
            // Group marks by day of year, keeping the original order
            val datedMap = linkedMapOf<Int, MutableList<SubjectMark>>()
            for (subjectMark in marks) {
                val dayOfYear = DateFormat.dayOfYear(subjectMark.getDate() ?: 0L)
                val mutableList = datedMap.getOrPut(dayOfYear) { mutableListOf() }
                mutableList.add(subjectMark)
            }

            for (entry in datedMap.entries) {
                // Each date row uses the date of the first mark in its group.
                val date = entry.value[0].getDate() ?: 0L
                subjectItems.add(DateItem(date, date))
                subjectItems.addAll(entry.value)
            }
        }
    }

    private fun handleMarksResponseError(throwable: Throwable) {
        throwable.printStackTrace()
        view.showError(throwable)
    }

    /**
     * Only SubjectMark items open lesson details, using the context of the clicked view. A missing
     * lesson passes id 0.
     */
    override fun feedItemClick(feedItem: FeedItem?, view: View?, pos: Int?) {
        if (feedItem is SubjectMark) {
            view?.context?.let {
                LessonDetailsActivity.open(it, personId, groupId, feedItem.getLesson()?.id ?: 0)
            }
        }
    }


    override fun onStop() {
        // The null token removes every pending callback and message posted to this handler.
        contentViewHandler.removeCallbacksAndMessages(null)
    }
}
