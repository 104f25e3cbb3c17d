/*
 * Robolectric tests for the screens opened from the grades tab: ReportDetailsActivity for a
 * subject or a subject group, SubjectProgressActivity, LessonDetailsActivity and the report bottom
 * sheet. Each test starts a backend and signs in a pupil. Most tests launch an activity with the
 * extras it expects and wait until its chart has data, then read the chart's data sets, the period
 * checkboxes and the activities started next. Purchases made through StandInBillingClient are
 * reset after each test, so paid and unpaid states do not leak between tests.
 */
package ru.jaltatec.app.ui.main.sections.grades

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.marks
import com.android.billingclient.api.StandInBillingClient
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.AveragesReport
import ru.jaltatec.app.core.networking.responses.Mark
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse
import ru.jaltatec.app.core.networking.responses.ReportingPeriodsReport
import ru.jaltatec.app.core.networking.responses.Subject
import ru.jaltatec.app.core.networking.responses.SubjectAverageMark
import ru.jaltatec.app.core.networking.responses.SubjectMark
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.texts
import ru.jaltatec.app.ui.main.sections.daybook.views.LessonDetailsActivity
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem.ViewType
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.ReportBottomSheetDialogFragment
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.ReportBottomSheetDialogFragmentArgs
import ru.jaltatec.app.ui.main.sections.grades.views.ReportDetailsActivity
import ru.jaltatec.app.ui.main.sections.grades.views.SubjectProgressActivity
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.ProgressMarkHolder

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ReportAndProgressScreensTest {
    private lateinit var backend: Backend
    /**
     * Read on each use, so it always refers to the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The extra that the reports list passes for algebra, with subject id 601 and average 4.5.
     */
    private val algebra = SubjectAverageMark(Subject(601, "Алгебра", "Mathematics"), 4.5, "Down")

    @Before
    fun setUp() {
        backend = startBackend()
        signIn("pupil", "pupil123")
    }

    @After
    fun tearDown() {
        // Any purchase made by a test is cleared before the next test opens a screen.
        StandInBillingClient.resetForTests()
        backend.stop()
    }

    /**
     * The same activity takes different extras, so the caller names the extra. The screen is ready
     * only when the progress view is gone and the chart has data.
     */
    private fun report(extra: java.io.Serializable, name: String): View {
        val intent = Intent(app, ReportDetailsActivity::class.java).putExtra(name, extra)
        val activity = Robolectric.buildActivity(ReportDetailsActivity::class.java, intent).setup().get()
        // The check needs both conditions: the progress view can be gone before any data is
        // plotted.
        idleUntil { activity.findViewById<View>(R.id.progress)?.visibility == View.GONE && chart(activity.window.decorView)?.data != null }
        return activity.window.decorView
    }

    /**
     * The chart is the first child of chartArea. This returns null while the area is empty or
     * holds something other than a LineChart.
     */
    private fun chart(view: View): LineChart? = (view.findViewById<ViewGroup>(R.id.chartArea)?.getChildAt(0) as? LineChart)

    /**
     * The labels are deduplicated, so a period that is drawn as more than one data set is counted
     * once.
     */
    private fun lines(view: View) = chart(view)!!.data.dataSets.map { it.label }.distinct()

    /**
     * Each child of periodsContainer is a period checkbox, in the order shown.
     */
    private fun periods(view: View) = view.findViewById<ViewGroup>(R.id.periodsContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it) as CheckBox } }

    @Test
    fun aSubjectsReportDrawsTheCurrentAndPreviousPeriodsAndTogglingAPeriodRedraws() {
        val screen = report(algebra, SubjectAverageMark.SERIALIZABLE_NAME)

        // The current quarter's line is listed before the previous quarter's line.
        assertEquals(listOf("2 четверть", "1 четверть"), lines(screen))
        val (first, second) = periods(screen)
        assertEquals(listOf("1 чет.", "2 чет."), listOf(first.text.toString(), second.text.toString()))
        // The current period's box is checked and not clickable, so it cannot be unchecked; the
        // earlier period can be toggled.
        assertTrue(first.isChecked && second.isChecked && !second.isClickable)

        // Unchecking the first quarter removes its line from the chart, and checking it again
        // draws the line anew.
        first.performClick()
        assertEquals(listOf("2 четверть"), lines(screen))
        first.performClick()
        assertEquals(listOf("2 четверть", "1 четверть"), lines(screen))

        // drawn through the screen's own axis renderers (mood icons under the marks, the current week in bold)
        val chart = chart(screen)!!
        // The chart is measured, laid out and drawn on a 400 by 300 bitmap, so that the screen's
        // axis renderers actually run.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 400, 300)
        chart.draw(Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)))
        // A positive entry count shows that the left axis computed its labels during the draw.
        assertTrue(chart.axisLeft.mEntryCount > 0)
    }

    @Test
    fun unpaidUsersSeeTheReportBlurredWithTheOfferAndKnowMoreOpensThePaymentScreen() {
        val screen = report(algebra, SubjectAverageMark.SERIALIZABLE_NAME)

        // Without a purchase the offer is shown and the link to all grades is hidden.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.aboutProContainer).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.allGradesBySubject).visibility)

        screen.findViewById<View>(R.id.knowMoreButton).performClick()
        val started = shadowOf(app).nextStartedActivity
        // The payment activity is checked by its class name.
        assertEquals("ru.jaltatec.app.ui.payments.view.PaymentActivity", started.component!!.className)
        // With a default of 0, a missing extra fails the test just as a wrong position would.
        assertEquals(1, started.getIntExtra("carouselPositionKey", 0))
    }

    @Test
    fun paidUsersOpenAllTheSubjectsGradesFromItsReport() {
        // The purchase must exist before the screen opens, because the paid state is read while
        // the screen loads.
        StandInBillingClient.purchaseForTests("subscription_yearly")
        val screen = report(algebra, SubjectAverageMark.SERIALIZABLE_NAME)

        assertEquals(View.GONE, screen.findViewById<View>(R.id.aboutProContainer).visibility)
        // Paid users get the link to all grades and do not see the offer.
        screen.findViewById<View>(R.id.allGradesBySubject).also { assertEquals(View.VISIBLE, it.visibility) }.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SubjectProgressActivity::class.java.name, started.component!!.className)
        // A default of 0 for each extra means that any missing id fails the test.
        assertEquals(listOf(2101L, 301L, 601L, 502L), listOf("personId", "id", "subjectId", "periodId").map { started.getLongExtra(it, 0) })
    }

    @Test
    fun aGroupsReportIsNotDrawnTwiceOnResumeAndItsRetryReloadsTheGroup() {
        val controller = Robolectric.buildActivity(ReportDetailsActivity::class.java,
            Intent(app, ReportDetailsActivity::class.java).putExtra("AveragesReport", AveragesReport(4.2, "MathematicsAndTechnology", "Математика и технологии"))).setup()
        val screen = controller.get().window.decorView
        idleUntil { chart(screen)?.data != null }
        // The number of data sets after the first load is the baseline for the resume check.
        val drawn = chart(screen)!!.data.dataSetCount

        // If the resume drew the data again, dataSetCount would grow past the baseline.
        controller.pause().resume()
        idleUntil { screen.findViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals(drawn, chart(screen)!!.data.dataSetCount)
        // The activity's title comes from the group name in the extra.
        assertEquals("Математика и технологии", controller.get().title)

        // an area the pupil has no subjects in: the error offers a retry, which asks for the same area again
        val missing = report(AveragesReport(null, "CultureAndHealth", "Культура"), "AveragesReport")
        idleUntil { missing.findViewById<View>(R.id.refreshButton).visibility == View.VISIBLE }
        // The retry asks for the same area, which again has nothing, so the refresh button must
        // end up visible again.
        missing.findViewById<View>(R.id.refreshButton).performClick()
        idleUntil { missing.findViewById<View>(R.id.refreshButton).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, missing.findViewById<View>(R.id.refreshButton).visibility)
    }

    @Test
    fun subjectProgressGroupsTheMarksByDayAndSetsTheNewOnesAsViewed() {
        val intent = Intent(app, SubjectProgressActivity::class.java)
            .putExtra("personId", 2101L).putExtra("id", 301L).putExtra("subjectId", 601L).putExtra("periodId", 502L)
        val activity = Robolectric.buildActivity(SubjectProgressActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Mark 8016 is new; opening the list must mark it as viewed on the backend.
        idleUntil { backend.marks.any { it.asJsonObject["id"].asLong == 8016L && it.asJsonObject["viewed"].asBoolean } }
        // the viewed marks lose their marker once the list is drawn again
        idleUntil { list.getChildAt(3)?.findViewById<View>(R.id.isNewMarker_1)?.visibility == View.INVISIBLE }

        assertEquals("Алгебра", activity.supportActionBar!!.title)
        // Every item's view type is read from the adapter, not from the laid-out children, so all
        // items are checked.
        val types = (0 until list.adapter!!.itemCount).map { ViewType.values()[list.adapter!!.getItemViewType(it)] }
        // One average head and one title, then a date row and a mark row for each of the four
        // days: ten items in all.
        assertEquals(listOf(ViewType.SUBJECT_PROGRESS_AVERAGE_MARK, ViewType.FEED_TITLE) +
            List(4) { listOf(ViewType.DATE, ViewType.SUBJECT_MARK) }.flatten(), types)
        // Child 3 is the first mark row, after the head, the title and the first date; it holds
        // mark 8016.
        val newest = list.getChildAt(3)
        assertEquals(View.INVISIBLE, newest.findViewById<View>(R.id.isNewMarker_1).visibility)
        // A "markViewed" broadcast with markId 8016 must have been sent.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "markViewed" && it.getLongExtra("markId", 0) == 8016L })

        // Tapping the mark opens its lesson with lessonId 7016, and the progress screen stays
        // open.
        newest.performClick()
        val lesson = shadowOf(app).nextStartedActivity
        assertEquals(LessonDetailsActivity::class.java.name, lesson.component!!.className)
        assertEquals(7016L, lesson.getLongExtra("lessonId", 0))
        assertFalse(activity.isFinishing)
        // the mark's lesson: its subject, date and theme
        val details = Robolectric.buildActivity(LessonDetailsActivity::class.java, lesson).setup().get().findViewById<View>(R.id.lessonDetailsRecyclerView)
        idleUntil { "Формулы сокращённого умножения" in texts(details) }
        // The date row is the lesson date formatted as "dd MMMM, EEEE", followed by a single
        // space.
        assertTrue(texts(details).containsAll(listOf("Алгебра", "Формулы сокращённого умножения", DateFormat.dateFromTimestamp(1796893200, "dd MMMM, EEEE") + " ")))

        // the row recycled for a mark whose lesson has no theme
        (list.getChildViewHolder(newest) as ProgressMarkHolder).applyData(Gson().fromJson("""{"markValue": "4", "lesson": {"id": 7001, "date": 1788858000}}""", SubjectMark::class.java), false)
        assertEquals("", newest.findViewById<TextView>(R.id.theme).text.toString())
    }

    @Test
    fun theClassReportSheetHighlightsTheLatestMarkedWeekAndKeepsOneChartWhenRecreated() {
        // the current period's latest week has an average of 0
        val plot = ReportDetailsResponse(reportingPeriodsReports = listOf(ReportingPeriodsReport(isCurrent = true,
            weekAverages = listOf(0 to 4F, 1 to 4.5F, 2 to 0F).map { ReportingPeriodsReport.WeekAverage(it.first, it.second) })))
        val controller = Robolectric.buildActivity(BillingActivity::class.java).setup()
        ReportBottomSheetDialogFragment().apply { arguments = ReportBottomSheetDialogFragmentArgs.Builder().setReportsPlot(plot).build().toBundle() }
            .showNow(controller.get().supportFragmentManager, "report")
        // Takes the chart data of each child fragment of the sheet. The entry is null while a
        // child's chart is not yet filled.
        fun charts() = controller.get().supportFragmentManager.findFragmentByTag("report")!!.childFragmentManager.fragments.map { chart(it.requireView())?.data }
        idleUntil { charts().let { it.isNotEmpty() && null !in it } }
        // The highlight is the only data set with one entry. It is expected at x 2, the latest
        // week, with y 4.5, the last non-zero average, not 0.
        val point = charts().single()!!.dataSets.single { it.entryCount == 1 }.getEntryForIndex(0)
        assertEquals(2F to 4.5F, point.x to point.y)

        // a rotation: the restored chart is the only one, drawn from the sheet's plot
        controller.recreate()
        idleUntil { charts().let { it.isNotEmpty() && null !in it } }
        // The sheet must still hold exactly one chart, which single() enforces, and that chart
        // must keep its two data sets.
        assertEquals(2, charts().single()!!.dataSetCount)
    }
}
