/*
 * Robolectric tests for the grades tab: each test starts a backend, signs in a pupil, opens the
 * tab through openGradesTab and reads what the pager's pages show. The helpers find a page by its
 * pager tag, wait until its RecyclerView has bound rows, and then collect its texts. The tests
 * cover the tab's three pages, pull-to-refresh, opening subject details and the report sheet, and
 * re-binding recycled holders with hand-built responses. A final test calls the API directly and
 * expects marks of another person to be refused with a 403.
 */
package ru.jaltatec.app.ui.main.sections.grades

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import backend.Backend
import backend.marks
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.ApiException
import ru.jaltatec.app.core.networking.responses.AverageMark
import ru.jaltatec.app.core.networking.responses.FormativeMarks
import ru.jaltatec.app.core.networking.responses.MarksResponse
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse
import ru.jaltatec.app.core.networking.responses.ReportingPeriodsReport
import ru.jaltatec.app.core.networking.responses.SubjectAverageMarksWrapper
import ru.jaltatec.app.core.networking.responses.SubjectDetailsResponse
import ru.jaltatec.app.core.networking.responses.SubjectMarks
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.grades.data.ActivePageWrapper
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.SubjectDetailsFragment
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.adapter.SubjectDetailsAverageMarkHolder
import ru.jaltatec.app.ui.main.sections.grades.views.GradesFragment
import ru.jaltatec.app.ui.main.sections.grades.views.ReportDetailsActivity
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.SubjectMarksHolder

/** A tall screen, so that every row of the lists is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class GradesTabTest {
    /**
     * Replaced for every test in setUp, so a mark that one test adds to backend.marks is read from
     * that test's backend only.
     */
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        // The backend is started before signIn runs, so the sign-in has a server to reach.
        backend = startBackend()
        signIn("pupil", "pupil123")
    }

    @After
    fun tearDown() {
        // Stopped after every test, including a test whose assertion failed.
        backend.stop()
    }

    /**
     * openGradesTab returns the NavHostFragment; the grades graph's first child fragment is cast
     * to GradesFragment, and the cast throws if another fragment comes first.
     */
    private fun tab(args: Bundle = Bundle(), intent: Intent? = null) =
        openGradesTab(args, intent).childFragmentManager.fragments.first() as GradesFragment

    /**
     * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
     * returns null until the pager has created that page.
     */
    private fun page(tab: GradesFragment, index: Int) =
        tab.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$index")

    /** Waits until the page lists something, and returns what it shows. */
    private fun pageTexts(tab: GradesFragment, index: Int): List<String> {
        // A non-zero child count means rows are bound, so shown() does not read an empty list; a
        // missing page or view counts as zero.
        idleUntil { (page(tab, index)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }
        return shown(page(tab, index))
    }

    /**
     * Reads each TabLayout tab's label in order; the !! fails the test if a tab is absent.
     */
    private fun titles(tab: GradesFragment) = tab.requireView().findViewById<TabLayout>(R.id.gradesTabs)
        .let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }

    @Test
    fun tabShowsThePupilsSubjectsWithTheirAveragesForTheCurrentPeriod() {
        val tab = tab()

        // The order of the titles is the order of the pager's pages, with index 0 as the current
        // period.
        assertEquals(listOf("Четверть", "Итоговые", "Отчёты"), titles(tab))
        // Algebra 4+5+5+4 = 18 over 4 gives 4.5; physics 4+3+3 = 10 over 3 is shown to two places
        // as 3.33.
        val texts = pageTexts(tab, 0)
        // 2nd quarter: algebra 4, 5, 5, 4; physics 4, 3, 3
        assertTrue(texts.toString(), texts.containsAll(listOf("Алгебра", "4.5", "Физика", "3.33", "Информатика", "Русский язык")))

        // a recycled card: a subject with no average yet, then one with a formative average
        val list = page(tab, 0)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Child 0 is the first bound card; its holder is re-bound below with built SubjectMarks
        // instead of server data.
        val card = list.getChildViewHolder(list.getChildAt(0)) as SubjectMarksHolder
        // This first binding has an average whose metadata is null.
        card.applyData(SubjectMarks(averageMarks = AverageMark(metadata = null)), false)
        // The second binding of the same holder must show the formative value, whatever the first
        // binding did to the average's view.
        card.applyData(SubjectMarks(formativeMarks = FormativeMarks(averageFormatMark_2 = "B")), false)
        val average = card.itemView.findViewById<TextView>(R.id.averageMarkTextView)
        assertEquals(View.VISIBLE to "B", average.visibility to average.text.toString())
    }

    @Test
    fun finalMarksPageOpensAsAskedAndListsTheFinishedPeriodsMarks() {
        // The activePage argument, wrapped in ActivePageWrapper, selects the pager's page at index
        // 1.
        val tab = tab(Bundle().apply { putSerializable("activePage", ActivePageWrapper(1)) })

        assertEquals(1, tab.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
        val texts = pageTexts(tab, 1)
        // 1st quarter: algebra 5, 4, 5 -> 5; physics 3, 4, 4 -> 4
        assertTrue(texts.toString(), texts.containsAll(listOf("Алгебра", "1 четверть: 5", "Физика", "1 четверть: 4")))
    }

    @Test
    fun aPeriodGivenToTheTabShowsItsFinalMarksOnTheCards() {
        // A periodId argument is passed to the tab; the cards are then expected to carry that
        // period's final marks.
        val tab = tab(Bundle().apply { putLong("periodId", 501) })

        val texts = pageTexts(tab, 0)
        // Row 0 is taken as the algebra card, the first subject in the list.
        val algebra = page(tab, 0)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        assertTrue(texts.toString(), "Алгебра" in texts)
        // The final mark container must be visible and must hold algebra's final 5.
        assertEquals(View.VISIBLE, algebra.findViewById<View>(R.id.finalMarkContainer).visibility)
        assertEquals("5", algebra.findViewById<TextView>(R.id.finalMarkTextView).text.toString())
    }

    @Test
    fun pullToRefreshReloadsTheShownPageFromTheServer() {
        val tab = tab()
        assertTrue("4.5" in pageTexts(tab, 0))
        // a new 5 in algebra, given on the last lesson of the quarter
        val mark = JsonObject().apply {
            // The person id 2101 and subject id 601 are the ones the other tests use for the pupil
            // and for algebra, so the mark joins algebra's list.
            addProperty("id", 8100); addProperty("personId", 2101); addProperty("subjectId", 601); addProperty("lessonId", 7016)
            addProperty("date", 1796893200); addProperty("value", "5"); addProperty("workType", "Ответ на уроке"); addProperty("viewed", false)
        }
        // The new mark is only added on the backend; nothing on screen changes until the page
        // reloads.
        backend.marks.add(mark)

        // The listener is read by reflection from SwipeRefreshLayout's private mListener field and
        // called directly. This runs the same reload that a finished pull would start, without
        // simulating touch events.
        val swipe = tab.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // With the new mark the marks are 4, 5, 5, 4, 5: 23 over 5 gives 4.6, so "4.6" can only
        // appear after a reload from the server.
        idleUntil { "4.6" in shown(page(tab, 0)) }

        assertTrue(shown(page(tab, 0)).toString(), "4.6" in shown(page(tab, 0)))
        // Once the reload is done, the spinner must be turned off again.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun unpaidReportsListLocksTheSubjectsAveragesAndASubjectOpensItsChart() {
        val tab = tab(Bundle().apply { putSerializable("activePage", ActivePageWrapper(2)) })

        val texts = pageTexts(tab, 2)
        // The reports page lists the group headers as well as the subjects in them.
        assertTrue(texts.toString(), texts.containsAll(listOf("Математика и технологии", "Алгебра", "Общество и языки")))
        val list = page(tab, 2)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Only subject rows have an R.id.lesson TextView, so the header rows are skipped by the
        // nullable lookup.
        val algebra = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.lesson)?.text == "Алгебра" }
        val mark = algebra.findViewById<TextView>(R.id.mark)
        // An unpaid pupil sees no average value.
        assertEquals("", mark.text.toString())
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the lock drawn
        // to the left of the empty mark.
        assertNotNull("lock", mark.compoundDrawables[0])

        // The click must start ReportDetailsActivity with the subject passed in the
        // "SubjectAverageMark" extra. nextStartedActivity returns the activity that was started
        // last.
        algebra.performClick()
        val started = shadowOf(tab.requireActivity()).nextStartedActivity
        assertEquals(ReportDetailsActivity::class.java.name, started.component!!.className)
        assertTrue(started.hasExtra("SubjectAverageMark"))
    }

    @Test
    fun aLaunchIntentForTheGradesTabOpensTheReportsPage() {
        // The launch intent's pagerIndex extra of 3 is expected to select the pager's page 2, the
        // reports page.
        val tab = tab(intent = Intent().putExtra("pagerIndex", 3))

        assertEquals(2, tab.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun aSubjectCardOpensItsDetailsWithTheChartsAndTheClassReportSheet() {
        val tab = tab()
        // Called only for its wait, so the cards are bound before they are searched.
        pageTexts(tab, 0)
        val list = page(tab, 0)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.subjectTextView).text == "Физика" }.performClick()
        // The tab's parent is the NavHostFragment, whose primary navigation fragment changes once
        // the card click navigates.
        val host = tab.parentFragment!!
        idleUntil { host.childFragmentManager.primaryNavigationFragment is SubjectDetailsFragment }
        val details = host.childFragmentManager.primaryNavigationFragment as SubjectDetailsFragment
        // More than two rows means the details list is bound beyond its head rows.
        idleUntil { (details.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 2 }

        // physics, 2nd quarter: three lessons, the last mark not seen yet; it is reported as seen
        assertTrue(shown(details).toString(), shown(details).containsAll(listOf("Контрольная работа", "Лабораторная работа")))
        // The screen reports mark 8021 as seen; the test waits until the backend's copy of the
        // mark has viewed set to true.
        idleUntil { backend.marks.any { it.asJsonObject["id"].asLong == 8021L && it.asJsonObject["viewed"].asBoolean } }

        details.requireView().findViewById<View>(R.id.showChartsButton).performClick()
        // The charts button navigates the same NavController to the report bottom sheet
        // destination.
        idleUntil { host.findNavController().currentDestination?.id == R.id.reportBottomSheetDialogFragment }
        assertEquals(R.id.reportBottomSheetDialogFragment, host.findNavController().currentDestination?.id)

        // the recycled head: formative marks, then averages plotted on weeks 0, 2 and 4, then on week 0 alone
        val head = details.requireView().findViewById<RecyclerView>(R.id.recyclerView).let { it.getChildViewHolder(it.getChildAt(0)) } as SubjectDetailsAverageMarkHolder
        // Builds a plot whose current period has an average of 4 at each given week and an overall
        // average of 4.0.
        fun plot(vararg weeks: Int) = SubjectAverageMarksWrapper(SubjectDetailsResponse(reportsPlot = ReportDetailsResponse(averageMarks = AverageMark(4.0, metadata = null),
            reportingPeriodsReports = listOf(ReportingPeriodsReport(isCurrent = true, weekAverages = weeks.map { ReportingPeriodsReport.WeekAverage(it, 4F) })))))
        // The formative binding comes first, so the later plot bindings run on a holder that has
        // already shown formative marks.
        head.applyData(SubjectAverageMarksWrapper(SubjectDetailsResponse(reportsPlot = ReportDetailsResponse(formativeMarks = FormativeMarks("B", "B")))), false)
        head.applyData(plot(0, 2, 4), false)
        // After a plot with an average, the right mark must be visible again.
        assertEquals(View.VISIBLE, head.viewBinding.averageMarkContainer.rightMark.visibility)
        val chart = head.viewBinding.chartArea.getChildAt(0) as LineChart
        // With weeks 0, 2 and 4 the x axis is expected to end at 6. With week 0 alone it is
        // expected to end at 2, so the axis must be recomputed on every binding.
        assertEquals(6F, chart.xAxis.axisMaximum)
        head.applyData(plot(0), false)
        assertEquals(2F, chart.xAxis.axisMaximum)
    }

    /**
     * NavHostFragment.findNavController walks up from the fragment to the nearest NavHostFragment.
     * For the host itself, it returns the host's own controller.
     */
    private fun androidx.fragment.app.Fragment.findNavController() = androidx.navigation.fragment.NavHostFragment.findNavController(this)

    @Test
    fun gradesOfAnotherPersonAreRefused() {
        // Uses the app's own API client, so the request carries the signed-in pupil's session.
        val api = DnevnikApp.dnevnikAppComponent.dnevnikApi()
        // test() subscribes a TestObserver, which records the error instead of throwing it.
        val observer: TestObserver<MarksResponse> = api.getPersonMarks(2102, 302, 502).test()
        // The call runs asynchronously, so the test waits for the observer to complete or to fail.
        idleUntil { observer.isTerminated }

        // The server's refusal must reach the observer as an ApiException carrying the HTTP code
        // 403.
        observer.assertError { it is ApiException && it.code == 403 }
    }
}
