/*
 * Shows an averages report as a list on one grades page. It gets the data through a
 * GradesReportPresenter, which is built on an injected ReportsRepository and which calls back into
 * the view methods for progress, errors, empty state and detail screens. The order is injection in
 * onCreate, then the presenter, then the list adapter, and then the first load in onViewCreated.
 * The presenter is released in onDestroy.
 */
package ru.jaltatec.app.ui.main.sections.grades.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration

import javax.inject.Inject

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.AveragesReport
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.grades.presenters.GradesReportPresenter
import ru.jaltatec.app.ui.main.sections.grades.repositories.ReportsRepository

class GradesReportFragment : GradesCoreFragment(), ReportsView {

    @Inject
    lateinit var remoteRepository : ReportsRepository

    private lateinit var presenter: GradesReportPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before the presenter is built, because reading the lateinit
        // remoteRepository earlier would throw.
        DnevnikApp.dnevnikAppComponent.inject(this)
        presenter = GradesReportPresenter(this, remoteRepository)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_grades_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter's adapter is attached before loading, so the results have a list to fill.
        initViews()
        presenter.loadReport()
    }

    private fun initViews() {
        recyclerView?.adapter = presenter.adapter
        // recyclerView is nullable, so when it is absent no adapter or divider is attached.
        recyclerView?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    override fun showError(throwable: Throwable) {
        // Errors appear as a short toast with the throwable's localized message.
        Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_SHORT).show()
    }

    override fun showEmpty() {
        showEmpty(R.drawable.group, R.string.subjects_no_created_yet)
    }

    override fun displayProgress(status: Boolean) {
        // The presenter's progress flag is turned into showing or hiding the loading state.
        if (status) showLoading()
        else hideLoading()
    }

    /**
     * A swipe refresh and an explicit load both run the same full report request again.
     */
    override fun onRefresh() {
        presenter.loadReport()
    }

    override fun load() {
        presenter.loadReport()
    }

    override fun finish() {
    }

    override fun showReportDetails(subjectAverageMark: SubjectAverageMark) {
        // The detail screen only opens while the fragment has a context, and the call is ignored
        // otherwise.
        context?.let{
            ReportDetailsActivity.open(it, subjectAverageMark)
        }
    }

    override fun showReportDetails(averagesReport: AveragesReport) {
        context?.let{
            ReportDetailsActivity.open(it, averagesReport)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base class has finished its own teardown.
        presenter.destroy()
    }

    override fun contentWasViewed(feedItem: FeedItem) {

    }
}
