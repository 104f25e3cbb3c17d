/*
 * Hosts RatingDetailsFragment in a bare AppCompatActivity against a local backend and checks what
 * four cases see: a paid pupil, an unpaid pupil, a class without marks, and a user asking for
 * someone else's child. open stores login data and the selected person before the fragment is
 * added, so they are in place when the fragment loads. A test makes the user paid by adding the
 * user id to the backend's paidUsers before opening. The view helpers read only the rows a
 * RecyclerView has laid out. tearDown destroys the activity controller before it stops the
 * backend.
 */
package ru.jaltatec.app.ui.main.rating

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.mainGraphHost
import ru.jaltatec.app.selectPerson
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.texts
import ru.jaltatec.app.ui.login.RemoteLoginRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.rating.view.RatingDetailsFragment
import ru.jaltatec.app.ui.main.rating.view.adapter.RankingPlaceViewHolder
import ru.jaltatec.app.ui.main.rating.view.adapter.RankingPlacesAdapter
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.SubjectDetailsFragment

/** The pupil's own row draws a letter avatar, whose text sizing needs real text measures: native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class RatingDetailsFragmentTest {
    private lateinit var backend: Backend
    /**
     * Assigned by open or by the subject test, and tearDown uses it, so every test must set it.
     */
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var fragment: RatingDetailsFragment

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        backend.stop()
    }

    /** Signed in, with the person selected as the main screen keeps it, the rating screen opened. */
    private fun open(login: String, password: String, personId: Long, groupId: Long) {
        Storage.setLoginData(RemoteLoginRepository().getUserToken(login, password).blockingGet(), login)
        // The person id and group id passed in choose whose rating loads; the name is fixed.
        DnevnikApp.dnevnikAppComponent.settingsRepository()
            .setSelectedPerson(ContextPerson(personId, fullName = "Данияр Ахметов", group = ContextPerson.Group(groupId)))
        controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup because the views inflate with it during creation.
        controller.get().setTheme(R.style.AppTheme)
        controller.setup()
        fragment = RatingDetailsFragment()
        // commitNow adds the fragment synchronously, so requireView works as soon as open returns.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    private fun openAsPupil() {
        open("pupil", "pupil123", 2101, 301)
        // The screen counts as loaded once the ranking list has rows.
        idleUntil { list(R.id.rankingPlacesRecyclerView).childCount > 0 }
    }

    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun list(id: Int) = view(id) as RecyclerView
    /**
     * Laid-out children only, in on-screen order.
     */
    private fun rows(id: Int) = list(id).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private fun texts(id: Int, child: Int) = rows(id).map { it.findViewById<TextView>(child).text.toString() }

    @Test
    fun paidPupilSeesPlaceTrendHistoryAndTheTopThreeAroundHim() {
        // 1002 is the pupil's user id on the backend; it must be added before open for the
        // responses to be paid.
        backend.paidUsers.add(1002)
        openAsPupil()

        assertEquals("5 место", text(R.id.placeTextView))
        // The newest history entry, 5, against the previous 6 gives a rise of one place.
        assertEquals("На 1 выше, чем неделю назад", text(R.id.trendTextView))
        assertEquals(listOf("5", "6", "6", "6", "6", "6"), texts(R.id.historyRecyclerView, R.id.place))
        assertEquals("09.11", texts(R.id.historyRecyclerView, R.id.dateTextView).first())
        // places 3 and 4, then the pupil with his average
        assertEquals(listOf("3", "4", "5"), texts(R.id.rankingPlacesRecyclerView, R.id.place))
        assertEquals("4.11", rows(R.id.rankingPlacesRecyclerView)[2].findViewById<TextView>(R.id.avgMark).text.toString())
        // the pupil's row recycled for place 3 loses his trend icon and darker text
        val own = list(R.id.rankingPlacesRecyclerView).getChildViewHolder(rows(R.id.rankingPlacesRecyclerView)[2]) as RankingPlaceViewHolder
        (list(R.id.rankingPlacesRecyclerView).adapter as RankingPlacesAdapter).onBindViewHolder(own, 0)
        assertEquals(null, own.viewBinding.avgMark.compoundDrawables[2])
        assertEquals(fragment.requireContext().getColor(R.color.dk_light_text), own.viewBinding.avgMark.currentTextColor)
        assertEquals(listOf("Алгебра", "Русский язык", "Физика"), texts(R.id.subjectsRecyclerView, R.id.subjectName))
        assertEquals(listOf("1", "5", "6"), texts(R.id.subjectsRecyclerView, R.id.place))
        assertEquals(View.GONE, view(R.id.buyButton).visibility)
    }

    @Test
    fun unpaidPupilSeesLocksButTheOlderHistory() {
        openAsPupil()

        // Locked values show as empty text, with a lock image and the buy button.
        assertEquals("", text(R.id.placeTextView))
        assertEquals(View.VISIBLE, view(R.id.placeLockImageView).visibility)
        assertEquals(View.VISIBLE, view(R.id.buyButton).visibility)
        // Only the two oldest history entries stay readable without payment.
        assertEquals(listOf("", "", "", "", "6", "6"), texts(R.id.historyRecyclerView, R.id.place))
        assertEquals(listOf("", "", ""), texts(R.id.rankingPlacesRecyclerView, R.id.place))
        assertEquals(listOf("", "", ""), texts(R.id.subjectsRecyclerView, R.id.avgMark))
    }

    @Test
    fun showAllListsEveryPlace() {
        backend.paidUsers.add(1002)
        openAsPupil()

        view(R.id.showAllButton).performClick()
        // Showing all places brings the list to seven rows.
        idleUntil { list(R.id.rankingPlacesRecyclerView).childCount == 7 }

        assertEquals(listOf("1", "2", "3", "4", "5", "6", "7"), texts(R.id.rankingPlacesRecyclerView, R.id.place))
        assertEquals(View.GONE, view(R.id.showAllButton).visibility)
    }

    @Test
    fun aSubjectOpensItsDetailsWithItsMarks() {
        signIn("pupil", "pupil123")
        // single(): the pupil's context holds exactly one person.
        selectPerson(DnevnikApp.dnevnikAppComponent.settingsRepository().userContext.contextPersons!!.single())
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup()
        val host = mainGraphHost(controller.get())
        host.navController.navigate(R.id.action_global_rating_details)
        // The as? cast gives 0 while the primary fragment is not the rating screen, so the wait
        // covers both the navigation and the list load.
        idleUntil { ((host.childFragmentManager.primaryNavigationFragment as? RatingDetailsFragment)?.view?.findViewById<RecyclerView>(R.id.subjectsRecyclerView)?.childCount ?: 0) > 0 }
        fragment = host.childFragmentManager.primaryNavigationFragment as RatingDetailsFragment

        // The open icon of the second subject row.
        rows(R.id.subjectsRecyclerView)[1].findViewById<View>(R.id.openSubjectImageView).performClick()
        // Russian of the current quarter, its newest mark first
        val details = { host.childFragmentManager.primaryNavigationFragment as? SubjectDetailsFragment }
        idleUntil { "Тема: Союз" in texts(details()?.view) }
        assertTrue(texts(details()?.view).containsAll(listOf("Ответ на уроке", "Тема: Союз")))
    }

    @Test
    fun aClassWithoutMarksShowsEmptyStatesAndSomeoneElsesChildAnError() {
        // A parent viewing their second child, whose class has no marks: both empty states show.
        open("parent", "parent123", 2102, 302)
        idleUntil { view(R.id.emptyRatingTextView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view(R.id.emptyHistoryTextView).visibility)
        // Torn down by hand, because the next open replaces controller and tearDown would destroy
        // only the second activity.
        controller.pause().stop().destroy()

        // The pupil requesting another child's rating gets the error toast.
        open("pupil", "pupil123", 2102, 302)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Не удалось загрузить данные", ShadowToast.getTextOfLatestToast())
    }
}
