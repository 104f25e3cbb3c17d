package ru.jaltatec.app.ui.main.rating

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.Navigation
import androidx.navigation.Navigator
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import ru.jaltatec.app.R
import ru.jaltatec.app.SubjectDetailsNestedGraphArgs
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.login.RemoteLoginRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.rating.view.RatingDetailsFragment

/** The pupil's own row draws a letter avatar, whose text sizing needs real text measures: native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class RatingDetailsFragmentTest {
    private lateinit var backend: Backend
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var fragment: RatingDetailsFragment

    @Navigator.Name("fragment")
    private class FragmentDestinations : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
    }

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
        DnevnikApp.dnevnikAppComponent.settingsRepository()
            .setSelectedPerson(ContextPerson(personId, fullName = "Данияр Ахметов", group = ContextPerson.Group(groupId)))
        controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        controller.setup()
        fragment = RatingDetailsFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    private fun openAsPupil() {
        open("pupil", "pupil123", 2101, 301)
        idleUntil { list(R.id.rankingPlacesRecyclerView).childCount > 0 }
    }

    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun list(id: Int) = view(id) as RecyclerView
    private fun rows(id: Int) = list(id).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private fun texts(id: Int, child: Int) = rows(id).map { it.findViewById<TextView>(child).text.toString() }

    @Test
    fun paidPupilSeesPlaceTrendHistoryAndTheTopThreeAroundHim() {
        backend.paidUsers.add(1002)
        openAsPupil()

        assertEquals("5 место", text(R.id.placeTextView))
        assertEquals("На 1 выше, чем неделю назад", text(R.id.trendTextView))
        assertEquals(listOf("5", "6", "6", "6", "6", "6"), texts(R.id.historyRecyclerView, R.id.place))
        assertEquals("09.11", texts(R.id.historyRecyclerView, R.id.dateTextView).first())
        // places 3 and 4, then the pupil with his average
        assertEquals(listOf("3", "4", "5"), texts(R.id.rankingPlacesRecyclerView, R.id.place))
        assertEquals("4.11", rows(R.id.rankingPlacesRecyclerView)[2].findViewById<TextView>(R.id.avgMark).text.toString())
        assertEquals(listOf("Математика", "Русский язык", "История Казахстана"), texts(R.id.subjectsRecyclerView, R.id.subjectName))
        assertEquals(listOf("1", "5", "6"), texts(R.id.subjectsRecyclerView, R.id.place))
        assertEquals(View.GONE, view(R.id.buyButton).visibility)
    }

    @Test
    fun unpaidPupilSeesLocksButTheOlderHistory() {
        openAsPupil()

        assertEquals("", text(R.id.placeTextView))
        assertEquals(View.VISIBLE, view(R.id.placeLockImageView).visibility)
        assertEquals(View.VISIBLE, view(R.id.buyButton).visibility)
        assertEquals(listOf("", "", "", "", "6", "6"), texts(R.id.historyRecyclerView, R.id.place))
        assertEquals(listOf("", "", ""), texts(R.id.rankingPlacesRecyclerView, R.id.place))
        assertEquals(listOf("", "", ""), texts(R.id.subjectsRecyclerView, R.id.avgMark))
    }

    @Test
    fun showAllListsEveryPlace() {
        backend.paidUsers.add(1002)
        openAsPupil()

        view(R.id.showAllButton).performClick()
        idleUntil { list(R.id.rankingPlacesRecyclerView).childCount == 7 }

        assertEquals(listOf("1", "2", "3", "4", "5", "6", "7"), texts(R.id.rankingPlacesRecyclerView, R.id.place))
        assertEquals(View.GONE, view(R.id.showAllButton).visibility)
    }

    @Test
    fun subjectOpensItsDetails() {
        openAsPupil()
        val navController = NavHostController(controller.get()).apply {
            navigatorProvider.addNavigator(FragmentDestinations())
            navigatorProvider.addNavigator("dialog", FragmentDestinations())
            setGraph(R.xml.main_navigation_graph)
            navigate(R.id.action_global_rating_details)
        }
        Navigation.setViewNavController(fragment.requireView(), navController)

        rows(R.id.subjectsRecyclerView)[1].findViewById<View>(R.id.openSubjectImageView).performClick()

        assertEquals(R.id.subjectDetailsNestedGraph, navController.currentDestination?.parent?.id)
        val args = SubjectDetailsNestedGraphArgs.fromBundle(navController.currentBackStackEntry!!.arguments!!)
        assertEquals(listOf(2101L, 301L, 502L, 0L), listOf(args.personId, args.groupId, args.subjectId, args.periodId))
    }

    @Test
    fun aClassWithoutMarksShowsEmptyStatesAndSomeoneElsesChildAnError() {
        open("parent", "parent123", 2102, 302)
        idleUntil { view(R.id.emptyRatingTextView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view(R.id.emptyHistoryTextView).visibility)
        controller.pause().stop().destroy()

        open("pupil", "pupil123", 2102, 302)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Не удалось загрузить данные", ShadowToast.getTextOfLatestToast())
    }
}
