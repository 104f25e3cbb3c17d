/*
 * Loads a grades report for the last selected person and group, flattens each averages report
 * followed by its subject averages into one list for a feed adapter, and sends clicks on those
 * items to the attached view. Loading runs on an IO thread with retries and delivers on the main
 * thread, where the shared list is refilled in place and the adapter notified.
 */
package ru.jaltatec.app.ui.main.sections.grades.presenters

import android.view.View
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.fragments.BaseViewPresenter as BasePresenter
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.AveragesReport
import ru.jaltatec.app.core.networking.responses.GradesReportResponse
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.payments.BillingUtils
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedAdapter
import ru.jaltatec.app.ui.main.sections.grades.repositories.ReportsRepository
import ru.jaltatec.app.ui.main.sections.grades.views.ReportsView

class GradesReportPresenter (view: ReportsView?,
                             private val repository: ReportsRepository) :
    BasePresenter(view), FeedItemClickListener {

    var view: ReportsView? = view
    private var items = arrayListOf<FeedItem>()
    /**
     * The adapter shares this list instance, so the list is edited in place and never reassigned.
     */
    val adapter = FeedAdapter(items, false , this)
    private var response: GradesReportResponse? = null

    override fun onAttachView(view: CoreView) {
        if (view is ReportsView) {
            this.view = view
        }
    }

    fun loadReport() {

        // 0L is sent when no person or group is selected.
        val personId = Storage.userContext.lastSelectedPerson()?.personId ?: 0L
        val groupId = Storage.userContext.lastSelectedPerson()?.group?.id ?: 0L

        // Requires the attached view's context to be a BillingActivity; otherwise this cast
        // throws.
        adapter.paid = BillingUtils.isPaid((view?.context as BillingActivity).billingClient)

        // On each retry, retryWhen resubscribes to the source, so the token is read again.
        // Progress is shown on subscribe and hidden in doFinally after success or error.
        compositeDisposable.add(Single.fromCallable {  Storage.accessToken}
            .flatMap { repository.getReport(it, personId, groupId) }
            .subscribeOn(Schedulers.io())
            .retryWhen { t -> t.flatMap { retryManager.observeRetry(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.displayProgress(true) }
            .doFinally { view?.displayProgress(false) }
            .subscribe( { response -> handleResponse(response) },
                { error -> handleError(error)} ))
    }


    private fun handleError(throwable: Throwable) {
        throwable.printStackTrace()
        // The empty state appears only if nothing has loaded yet; otherwise the existing items
        // stay and the error is reported.
        if (items.isEmpty()) {
            view?.showEmpty()
        } else {
            view?.showError(throwable)
        }
    }

    private fun handleResponse(response: GradesReportResponse) {
        this.response = response
        // A null or empty report list leaves any earlier items on screen.
        if (response.averagesReports != null && response.averagesReports!!.isNotEmpty()) {
            items.clear()
            items.addAll(flattenResponse(response))
            adapter.notifyDataSetChanged()
            view?.hideEmpty()
        } else if (items.isEmpty()) {
            view?.showEmpty()

        }
    }

    /**
     * For example, two reports with three and one subjects give six items: R1, S1, S2, S3, R2, S4.
     */
    private fun flattenResponse(response: GradesReportResponse): Collection<FeedItem> {
        val items = arrayListOf<FeedItem>()
        response.averagesReports?.let { reports ->
            reports.forEach { report ->
                items.add(report)
                report.subjectsAverages?.let { subjects ->
                    subjects.forEach {
                        items.add(it)
                    }
                }
            }
        }
        return items
    }

    override fun feedItemClick(feedItem: FeedItem?, view: View?, pos: Int?) {
        if (view != null) {
            @Suppress("UNCHECKED_CAST")
            this.view?.javaClass?.let { Log.logViewAction(it as Class<Any>, view) }
        }
        // Both item types open details; other items are ignored.
        if (feedItem is SubjectAverageMark) {
            this.view?.showReportDetails(feedItem)
        } else if (feedItem is AveragesReport) {
            this.view?.showReportDetails(feedItem)
        }
    }
}
