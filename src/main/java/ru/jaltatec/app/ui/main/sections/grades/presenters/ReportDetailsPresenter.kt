/*
 * Loads a detailed grade report either for one subject or for a group of knowledge areas,
 * depending on which extra the launching Intent carries, and passes the results to
 * ReportDetailsView. handleIntent stores the selection, sets groupDisplayed and starts a Single
 * chain: it reads the access token, calls the repository on an io thread, retries through
 * retryManager and delivers the result on the main thread. Both kinds of load end in
 * handleResponseBySubject, which colors the periods and seeds displayedPeriodReports with the
 * current period and the one before it. periodClick then adds or removes periods, and reloadData
 * repeats the last load, so handleIntent must have stored a mark or group first.
 */
package ru.jaltatec.app.ui.main.sections.grades.presenters

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.NetworkingPresenter
import ru.jaltatec.app.core.networking.responses.AveragesReport
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse
import ru.jaltatec.app.core.networking.responses.ReportingPeriodsReport
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.grades.repositories.ReportsRepository
import ru.jaltatec.app.ui.main.sections.grades.views.ReportDetailsView

class ReportDetailsPresenter(val view: ReportDetailsView, val repository: ReportsRepository) : NetworkingPresenter(view) {

    /**
     * True while a knowledge-area group is shown. It picks the loader used by reloadData and
     * suppresses the all-subject-marks button.
     */
    var groupDisplayed: Boolean = false
    /**
     * Set only by handleIntent. Reading it before then, for example through reloadData, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentAvgMark: SubjectAverageMark
    private lateinit var currentGroup: AveragesReport
    private var response: ReportDetailsResponse? = null
    private val displayedPeriodReports = ArrayList<ReportingPeriodsReport>()

    /**
     * Both counters are pre-incremented before indexing, so the first lookup after a reset reads
     * index 1, not 0.
     */
    private var colorGetCounter = 0
    private var backGetCounter = 0


    private val usedColors = arrayOf(
            R.color.red,
            R.color.feedGoodColor,
            R.color.lessonCancelled,
            R.color.purple,
            R.color.sunflower,
            R.color.secondary_text,
            R.color.tertiary_text,
            R.color.tertiary_text
    )

    private val usedBackGrounds = arrayOf(
            R.drawable.report_period_selector_1,
            R.drawable.report_period_selector_2,
            R.drawable.report_period_selector_3,
            R.drawable.report_period_selector_4,
            R.drawable.report_period_selector_5,
            R.drawable.report_period_selector_6,
            R.drawable.report_period_selector_7,
            R.drawable.report_period_selector_6,
            R.drawable.report_period_selector_6)


    /**
     * The subject extra is checked first. An intent with neither extra, or a null intent, changes
     * nothing.
     */
    fun handleIntent(intent: Intent?) {
        if (intent?.hasExtra("SubjectAverageMark") == true) {
            val mark = intent.getSerializableExtra("SubjectAverageMark") as SubjectAverageMark
            view.showAvgMark(mark)
            view.displayKnowledgeArea(mark.subject)
            currentAvgMark = mark
            loadReportBySubject(mark)
            groupDisplayed = false
        } else if (intent?.hasExtra("AveragesReport") == true) {
            val report = intent.getSerializableExtra("AveragesReport") as AveragesReport
            view.showReport(report)
            view.displayGroupKnowledgeArea(report.knowledgeAreaGroup)
            currentGroup = report
            loadReportByGroup(currentGroup)
            groupDisplayed = true
        }
    }

    /**
     * A mark without a subject requests subject id 0.
     */
    private fun loadReportBySubject(avgMark: SubjectAverageMark) = loadReportBySubject(avgMark.subject?.id ?: 0L)

    private fun loadReportBySubject(subjectId: Long) {
        // Without a selected person, both ids fall back to 0.
        val personId = Storage.userContext.lastSelectedPerson()?.personId ?: 0L
        val groupId = Storage.userContext.lastSelectedPerson()?.group?.id ?: 0L
        displayedPeriodReports.clear()
        // The token is read inside fromCallable, and retryWhen resubscribes upstream, so every
        // retry reads Storage.accessToken again before calling the repository.
        compositeDisposable.add(Single.fromCallable { Storage.accessToken }
                .flatMap { repository.getReportDetailsBySubject(it, personId, groupId, subjectId) }
                .subscribeOn(Schedulers.io())
                .retryWhen { it.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.displayProgress(true) }
                .doFinally { view.displayProgress(false) }
                .subscribe({ handleResponseBySubject(it) }, { handleError(it) })
        )
    }

    /**
     * Group loads use this handler too, so it must not assume a single subject.
     */
    fun handleResponseBySubject(response: ReportDetailsResponse?) {
        // Resetting here makes each response assign colors and selector backgrounds from the same
        // starting index.
        colorGetCounter = 0
        backGetCounter = 0
        displayedPeriodReports.clear()
        this.response = response
        view.showDetailsBySubject(response)

        if (!groupDisplayed) {
            view.displayAllSubjectMarksButton()
        }

        // When the response has no period list, only the details are shown. Charts, the selector
        // and the displayed periods are left empty.
        if (response?.reportingPeriodsReports != null) {
            addColorToEveryReport(response.reportingPeriodsReports)
            view.setPeriodSelector(response.reportingPeriodsReports!!)
            view.clearCharts()

            // Example: for periods A, B, C where B is current, the list becomes [B, A]. A current
            // first period is shown alone.
            var previous: ReportingPeriodsReport? = null

            // The current period is shown together with the one before it
            response.reportingPeriodsReports!!.forEach {
                if (it.isCurrent == true) {
                    displayedPeriodReports.add(it)
                    if (previous != null)
                        displayedPeriodReports.add(previous!!)
                }
                previous = it
            }

            view.displayAvgMark(response.averageMarks)
            view.setSubjectClickListener(response.subject)
            view.displayPeriodReports(displayedPeriodReports, response.averageMarks?.averageMarkTrend)
        }
    }

    private fun loadReportByGroup(report: AveragesReport) {
        val personId = Storage.userContext.lastSelectedPerson()?.personId ?: 0L
        val groupId = Storage.userContext.lastSelectedPerson()?.group?.id ?: 0L

        // A missing group name is sent as an empty string.
        compositeDisposable.add(Single.fromCallable { Storage.accessToken }
                .flatMap { repository.getReportDetailsByKnowledgeAreaGroup(it, personId, groupId, report.knowledgeAreaGroup ?: "") }
                .subscribeOn(Schedulers.io())
                .retryWhen { it.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.displayProgress(true) }
                .doFinally { view.displayProgress(false) }
                .subscribe({ handleResponseBySubject(it) }, { handleError(it) })
        )

    }

    private fun handleError(it: Throwable) {
        view.showError(it)
        it.printStackTrace()
    }

    /**
     * With eight colors and reads starting at index 1, one response can color at most seven
     * non-current periods before indexing past the array.
     */
    private fun addColorToEveryReport(reportingPeriodsReports: List<ReportingPeriodsReport>?) {
        reportingPeriodsReports?.forEach { report ->
            report.color = if (report.isCurrent == true)
                R.color.blue_sky
            else
                usedColors[++colorGetCounter]
        }
    }

    /**
     * Each call takes the next entry. Indices 1 to 8 are reachable before the next response resets
     * the counter.
     */
    fun getBackGroundForSelector(context: Context) = ContextCompat.getDrawable(context, usedBackGrounds[++backGetCounter])

    fun periodClick(it: ReportingPeriodsReport, checked: Boolean, view: View) {
        Log.logViewAction(this.view::class.java, view)
        if (checked) {
            displayedPeriodReports.add(it)
        } else {
            // This removes every equal entry, so a period that was added twice is cleared
            // completely.
            displayedPeriodReports.removeAll(arrayListOf(it))
        }
        // The trend comes from the most recent response and is null if nothing has loaded.
        this.view.displayPeriodReports(displayedPeriodReports, response?.averageMarks?.averageMarkTrend)
    }

    fun reloadData() {
        if (groupDisplayed) loadReportByGroup(currentGroup) else loadReportBySubject(currentAvgMark)
    }

    /**
     * Returns the gradient of the first y-axis entry whose value equals the numeric label, chosen
     * by its mood. An unknown mood gets the default background. It returns null when there is no
     * response, no axis list, no context or no match.
     */
    fun getMoodBackgroundForLabel(text: String?): Drawable? {
        if (response?.plotOptions?.yAxis != null) {
            for (axi in response!!.plotOptions!!.yAxis!!) {
                // A non-numeric label makes toLong throw NumberFormatException.
                if (axi.value == text?.toLong() && view.context != null) {
                    return ContextCompat.getDrawable(view.context!!, when (axi.mood) {
                        "Good" -> R.drawable.average_mark_background_gradient_good
                        "Average" -> R.drawable.average_mark_background_gradient_normal
                        "Bad" -> R.drawable.average_mark_background_gradient_bad
                        else -> R.drawable.average_mark_background_default
                    })
                }
            }
        }
        return null
    }

    /**
     * Returns the current week's number plus one from a current period, for example 4 gives "5"
     * and a null number gives "1". It returns an empty string when there is no such week.
     */
    fun currentWeekNumber(): String {
        if (response?.reportingPeriodsReports != null) {
            for (currentPeriodReport in response!!.reportingPeriodsReports!!) {
                if (currentPeriodReport.isCurrent == true) {
                    currentPeriodReport.weekAverages?.find { it.isCurrentWeek == true }?.apply {
                        return ((number ?: 0) + 1).toString()
                    }
                }
            }
        }
        return ""
    }
}
