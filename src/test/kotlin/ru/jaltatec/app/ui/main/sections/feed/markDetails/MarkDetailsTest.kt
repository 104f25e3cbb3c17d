/*
 * Robolectric tests of the mark details screen in two forms. MarkDetailsFragment is reached from
 * the feed, or hosted alone in a bare activity with a recorded navigation controller; the older
 * MarkDetailsActivity is started from an intent. setUp starts the fake backend, signs in as the
 * parent and selects person 2101, so every test reads that person's marks. Before opening a
 * screen, tests change backend state (paidUsers, deviceTokens, pushSettings, feedMarks) to pick
 * which branch is shown. holderOf reaches rows by their view type, which the button and chart
 * checks depend on.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavHostController
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.JsonParser
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.jaltatec.app.R
import ru.jaltatec.app.core.getCurrentNavigationFragment
import ru.jaltatec.app.core.networking.responses.Mark
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.networking.responses.Subject
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.recordingNavController
import ru.jaltatec.app.selectPerson
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.texts
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.MainActivity
import ru.jaltatec.app.ui.main.sections.daybook.views.LessonDetailsActivity
import ru.jaltatec.app.ui.main.sections.feed.markDetails.view.MarkDetailsAdapter
import ru.jaltatec.app.ui.main.sections.feed.markDetails.view.MarkDetailsFragment
import ru.jaltatec.app.ui.main.sections.feed.views.FeedFragment
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.MarkDetailsActivity
import ru.jaltatec.app.ui.main.sections.rating.OkLoginEvent
import ru.jaltatec.app.ui.main.sections.rating.view.LoginEvent
import ru.jaltatec.app.ui.payments.view.PaymentActivity

/** Native graphics: avatars of letters are sized by real text metrics. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarkDetailsTest {
    private lateinit var backend: Backend
    /**
     * A getter, so each use reads the settings repository from the current app component.
     */
    private val settings get() = DnevnikApp.dnevnikAppComponent.settingsRepository()

    @Before
    fun setUp() {
        backend = startBackend()
        signIn("parent", "parent123", account = true)
        // Throws if the signed-in account has no context person with this id.
        selectPerson(settings.userContext.contextPersons!!.first { it.personId == 2101L })
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private fun RecyclerView.holderOf(type: FeedItem.ViewType): View {
        // Searches the adapter's items rather than the laid-out children, because the RecyclerView
        // binds only the rows on screen.
        val position = (adapter as MarkDetailsAdapter).items.indexOfFirst { it.getViewType() == type }
        assertTrue("no $type", position >= 0)
        // Scrolling asks for a layout pass, so the holder exists only after the wait below.
        scrollToPosition(position)
        idleUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aMarkTappedInTheFeedShowsItsDetailsAndCloseReturns() {
        // Added before the activity starts, so the first load already returns the paid content:
        // the 4.5 average and the chart.
        backend.paidUsers.add(1001L)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val current = { activity.supportFragmentManager.getCurrentNavigationFragment() }
        val feedList = { (current() as? FeedFragment)?.view?.findViewById<RecyclerView>(R.id.feedRecyclerView) }
        // The feed loads asynchronously, so its adapter is empty until the backend answers.
        idleUntil { (feedList()?.adapter?.itemCount ?: 0) > 0 }
        // The row is found by its view type's ordinal, because the feed mixes several kinds of
        // rows.
        val marksRow = feedList()!!.findViewHolderForAdapterPosition(
            (0 until feedList()!!.adapter!!.itemCount).first { feedList()!!.adapter!!.getItemViewType(it) == FeedItem.ViewType.FEED_RECENT_MARKS.ordinal }
        )!!.itemView.findViewById<RecyclerView>(R.id.recentMarksRecyclerView)
        // Taps the first recent mark, which is the mark the details screen then shows.
        marksRow.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val list = { (current() as? MarkDetailsFragment)?.view?.findViewById<RecyclerView>(R.id.markDetailsRecyclerView) }
        idleUntil { (list()?.adapter?.itemCount ?: 0) > 0 }
        val header = list()!!.holderOf(FeedItem.ViewType.MARK_DETAILS_HEADER)
        assertTrue(texts(header).containsAll(listOf("Алгебра", "Работа на уроке")))
        val mark = list()!!.holderOf(FeedItem.ViewType.MARK_DETAILS_SINGLE_MARK)
        assertEquals("5", mark.findViewById<TextView>(R.id.singleMark).text)
        // the feed's ring lands on the mark's ring
        assertEquals("singleMarkProgress60001", mark.findViewById<View>(R.id.singleMarkProgress).transitionName)
        // the class's algebra marks by value, and the teacher to write to
        assertTrue(texts(mark).containsAll(listOf("Оценка 5: 50%", "Написать учителю")))
        val summary = list()!!.holderOf(FeedItem.ViewType.MARK_DETAILS_SUBJECT_SUMMARY)
        assertEquals("4.5", summary.findViewById<TextView>(R.id.leftMark).text)
        val chart = summary.findViewById<android.view.ViewGroup>(R.id.chartContainer).getChildAt(0) as LineChart
        // Four data sets in the paid chart; the unpaid test sees no average at all.
        assertEquals(4, chart.data.dataSetCount)

        // The close icon sits in the header row, which must still be bound when it is clicked.
        header.findViewById<View>(R.id.closeIcon).performClick()
        idleUntil { current() is FeedFragment }
        assertTrue(current() is FeedFragment)
    }

    /** The screen alone, with the app's graph recorded, for a mark of the person. */
    private fun openDetails(markId: Long, subjectId: Long): Pair<MarkDetailsFragment, NavHostController> {
        // The theme is set before setup, so the views the fragment inflates get the app's theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // Only ids are given here; the screen loads the names, values and statistics from the
        // backend.
        val recentMark = RecentMark(firstMark = Mark(markId, "5"), subject = Subject(subjectId))
        val fragment = MarkDetailsFragment().apply {
            arguments = android.os.Bundle().apply {
                putLong("personId", 2101); putLong("groupId", 301); putSerializable("recentMark", recentMark)
            }
        }
        // commitNow creates the view synchronously, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The returned controller is where the tests read the destinations and arguments each
        // button leads to.
        val navController = recordingNavController(activity, fragment.requireView())
        // A hidden progress bar means the load has finished, whether it succeeded or failed.
        idleUntil { fragment.requireView().findViewById<View>(R.id.markDetailsProgress).visibility == View.GONE }
        return fragment to navController
    }

    @Test
    fun theScreensButtonsOpenTheSubjectTheChatAndTheOffers() {
        val (fragment, nav) = openDetails(60001, 501)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.markDetailsRecyclerView)
        // Pops back to the feed destination but keeps it, so each button is tried from the same
        // starting point.
        fun back() = nav.popBackStack(R.id.feedFragment, false)
        fun argument(name: String) = nav.currentBackStackEntry!!.arguments!!.get(name)

        list.holderOf(FeedItem.ViewType.MARK_DETAILS_ALL_MARKS).findViewById<View>(R.id.allMarksButton).performClick()
        assertEquals(R.id.subjectDetailsNestedGraph, nav.currentDestination!!.parent!!.id)
        // periodId 502 is not among the fragment's arguments, so it comes from the loaded
        // response.
        assertEquals(listOf(2101L, 301L, 501L, 502L), listOf("personId", "groupId", "subjectId", "periodId").map { argument(it) })
        back()
        list.holderOf(FeedItem.ViewType.MARK_DETAILS_HEADER).findViewById<View>(R.id.subjectTextView).performClick()
        assertEquals(R.id.subjectDetailsNestedGraph, nav.currentDestination!!.parent!!.id)
        back()

        list.holderOf(FeedItem.ViewType.MARK_DETAILS_SINGLE_MARK).findViewById<View>(R.id.messengerEntryPointButton).performClick()
        assertEquals("teacher-2201@chat.school", argument("jid"))
        back()

        // unpaid: the chart is locked and leads to the offer, as do the push widget and the banner
        val summary = list.holderOf(FeedItem.ViewType.MARK_DETAILS_SUBJECT_SUMMARY)
        // Empty for an unpaid user, where the paid feed test sees 4.5.
        assertEquals("", summary.findViewById<TextView>(R.id.leftMark).text)
        summary.findViewById<View>(R.id.chartMaskView).performClick()
        assertEquals(R.id.paymentFragment, nav.currentDestination!!.id)
        back()
        list.holderOf(FeedItem.ViewType.MARK_DETAILS_HEADER).findViewById<View>(R.id.wantPushButton).performClick()
        assertEquals(R.id.paymentFragment, nav.currentDestination!!.id)
        back()
        // mark 60001: the second of the five offers
        list.holderOf(FeedItem.ViewType.MARK_DETAILS_BANNER_2).performClick()
        assertEquals(R.id.paymentFragment, nav.currentDestination!!.id)
    }

    @Test
    fun thePushOfferIsForUsersWithoutMarkPushes() {
        var fragment = openDetails(60001, 501).first
        val header = fragment.requireView().findViewById<RecyclerView>(R.id.markDetailsRecyclerView).holderOf(FeedItem.ViewType.MARK_DETAILS_HEADER)
        // shown after its animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.pushContentContainer).visibility)
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.wantPushButton).visibility)
        assertTrue(texts(header).contains("Данияр получил новую оценку"))

        // With a device token registered for user 1001, the response carries no push offer.
        backend.deviceTokens.put(1001L, mutableListOf("device-1"))
        fragment = openDetails(60001, 501).first
        // Each openDetails builds a new fragment, so this reads the freshly loaded response, not
        // the one from before.
        assertEquals(null, fragment.presenter.response!!.pushWidget)

        // Turning off new-mark pushes in the settings brings the offer back, even with the device
        // token still present.
        backend.data.getAsJsonObject("pushSettings").getAsJsonObject("1001").addProperty("NewMark", false)
        assertTrue(openDetails(60001, 501).first.presenter.response!!.pushWidget != null)
    }

    @Test
    fun theDetailsAreComputedFromTheMarks() {
        backend.paidUsers.add(1001L)
        val response = openDetails(60002, 503).first.presenter.response!!
        // physics of 7А: Данияр 4 (yesterday) and 3 (12 days ago), Асель 5, Тимур 4
        assertEquals(3.5, response.subjectCard!!.averageMarks!!.averageMark!!, 0.001)
        assertEquals("Up", response.subjectCard!!.averageMarks!!.indicator!!.name)
        // Among the class's four marks (one 5, two 4s, one 3), each share is out of 4: 25%, 50%
        // and 25%.
        assertEquals(listOf("Оценка 5" to 25f, "Оценка 4" to 50f, "Оценка 3" to 25f), response.categories!!.map { it.name to it.positiveRate })
        assertEquals(3, response.rating!!.place)
        assertEquals("Контрольная работа", response.markDetails!!.markTypeText)
        val week = response.subjectCard!!.groupReportsPlot!!.reportingPeriodsReports!!.single().weekAverages!!
        assertEquals(listOf(3.5f, 4.0f), week.map { it.value })
    }

    @Test
    fun aMarkOfAnotherPersonIsNotShown() {
        // Mark 60011 does not belong to person 2101, so the request fails.
        val (fragment, _) = openDetails(60011, 501)
        assertEquals("Не найдено: marks 60011", ShadowToast.getTextOfLatestToast())
        assertEquals(null, fragment.presenter.response)
        // After the failure the list stays empty and no response is kept.
        assertEquals(0, fragment.requireView().findViewById<RecyclerView>(R.id.markDetailsRecyclerView).adapter!!.itemCount)
    }

    /**
     * Builds the mark as the feed carries it, with subject and type already filled in.
     */
    private fun feedMark(id: Long) = RecentMark(
        marks = listOf(Mark(id, "5", "Good")), mark = "5", subject = Subject(501, "Алгебра", "Mathematics"), markTypeText = "Работа на уроке",
    )

    /** The older activity, opened the way the app opens it. */
    private fun openActivity(recentMark: RecentMark?): MarkDetailsActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = if (recentMark != null) {
            val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // Starts the activity through its own open helper; the intent Robolectric recorded is
            // the one the app would send.
            MarkDetailsActivity.open(caller, 2101, 301, recentMark)
            shadowOf(caller).nextStartedActivity
        } else {
            // A hand-built intent without a recentMark extra, the case where the activity has no
            // mark to show.
            Intent(app, MarkDetailsActivity::class.java).putExtra("personId", 2101L).putExtra("id", 301L)
        }
        return Robolectric.buildActivity(MarkDetailsActivity::class.java, intent).setup().get()
    }

    @Test
    fun theOlderActivityShowsTheMarkAndItsLinks() {
        // the feed's mark without its value: the value shown is the server's
        val activity = openActivity(feedMark(60001).copy(mark = null))
        val value = activity.findViewById<TextView>(R.id.value)
        idleUntil { value.text == "5" }
        assertEquals("5", value.text)
        assertEquals("Алгебра", activity.findViewById<TextView>(R.id.subject).text)
        assertEquals("Текущая оценка", activity.findViewById<TextView>(R.id.workType).text)

        // The lesson link starts LessonDetailsActivity, which is then built from the recorded
        // intent to check its contents.
        activity.findViewById<View>(R.id.lesson).performClick()
        val lesson = shadowOf(activity).nextStartedActivity
        assertEquals(LessonDetailsActivity::class.java.name, lesson.component!!.className)
        // the mark's lesson: today's algebra
        val details = Robolectric.buildActivity(LessonDetailsActivity::class.java, lesson).setup().get().findViewById<View>(R.id.lessonDetailsRecyclerView)
        idleUntil { "Квадратные уравнения" in texts(details) }
        assertTrue(texts(details).containsAll(listOf("Алгебра", "Квадратные уравнения")))
        activity.findViewById<View>(R.id.knowMoreButton).performClick()
        // The knowMore button leads to the payment screen.
        assertEquals(PaymentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // a sign-in to a social network that failed reaches the presenter
        EventBus.getDefault().post(OkLoginEvent(LoginEvent.State.Error))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_loading_container).visibility)
    }

    @Test
    fun withTheServerDownTheOlderActivityShowsTheIntentsMark() {
        // Stopped before the activity opens, so its first load fails.
        backend.stop()
        val activity = openActivity(feedMark(60001).copy(mark = "4"))
        idleUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.value).text == "4" }
        assertEquals("4", activity.findViewById<TextView>(R.id.value).text)
        // The content is shown despite the failed load.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.contentContainer).visibility)
    }

    @Test
    fun withoutAMarkTheOlderActivityOffersARetry() {
        // Without a mark in the intent and none on the server, the activity shows its error state.
        val activity = openActivity(null)
        val error = activity.findViewById<View>(R.id.error_loading_container)
        idleUntil { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)

        // the mark the server did not have is given meanwhile
        backend.data.getAsJsonArray("feedMarks").add(JsonParser.parseString(
            """{"id": 0, "personId": 2101, "subjectId": 502, "value": "2", "daysAgo": 0, "workType": "Current", "markTypeText": "Диктант", "viewed": false}"""
        ))
        activity.findViewById<View>(R.id.refreshButton).performClick()
        idleUntil { error.visibility == View.GONE }
        assertEquals("2", activity.findViewById<TextView>(R.id.value).text)
    }
}
