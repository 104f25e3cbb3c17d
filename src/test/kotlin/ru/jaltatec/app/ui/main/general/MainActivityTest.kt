/*
 * Drives MainActivity under Robolectric against a local backend started for each test. The tests
 * cover a first launch with no account, a finished login, loading the user context, person
 * selection, tab navigation and badges, the language sync and the notification permission. They
 * also cover logging of a notification launch, the context's banner and the no-access dialog. Most
 * tests sign in through the shared helper and then call launch, which builds the activity and
 * idles until a context is stored or a dialog shows. Assertions read the navigation host's current
 * destination and the settings repository from the app component.
 */
package ru.jaltatec.app.ui.main.general

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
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
import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.NewContentIndicators
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.login.LoginActivity

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private lateinit var backend: Backend
    /**
     * A getter, so each read goes through the app component at that moment.
     */
    private val settings get() = DnevnikApp.dnevnikAppComponent.settingsRepository()

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    /** Signed in as the login screen leaves it; the main screen fetches the user context itself. */
    private fun signIn(login: String, password: String) {
        ru.jaltatec.app.signIn(login, password, account = true, userContext = false)
    }

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for either outcome, because a user with no persons gets a dialog instead of a
        // context; the no-access test relies on the dialog branch.
        idleUntil { settings.getUserContext().info != null || ShadowDialog.getLatestDialog()?.isShowing == true }
        return activity
    }

    /**
     * Null while the navigation controller has no destination yet.
     */
    private fun currentDestination(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment)
            .navController.currentDestination?.id

    @Test
    fun withoutAnAccountTheLoginOpensAndBackingOutClosesTheApp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no stored login, setup starts LoginActivity for a result.
        val login = shadowOf(activity).nextStartedActivityForResult

        assertEquals(LoginActivity::class.java.name, login.intent.component?.className)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        // A canceled login finishes the activity, which closes the app.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFinishedLoginLoadsTheUserContextAndShowsTheFirstTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = shadowOf(activity).nextStartedActivityForResult
        // Signing in between the launch and the result stands for what the login screen does
        // before it returns OK.
        signIn("parent", "parent123")
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent())
        idleUntil { settings.getUserContext().info != null }

        assertEquals(2, settings.getUserContext().contextPersons!!.size)
        assertEquals(2101L, settings.getSelectedPerson()!!.personId)
        assertEquals(R.id.feedFragment, currentDestination(activity))
        assertEquals(5, activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.size())
        // This test launches once, so the counter reads 1.
        assertEquals(1, settings.getAppLaunchCount())
    }

    @Test
    fun switchingThePersonInTheDialogChangesTheSelectedPersonAndARelaunchKeepsIt() {
        signIn("parent", "parent123")
        val activity = launch()
        activity.showSelectPersonDialog()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("SelectPersonBottomSheetDialogFragment") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("SelectPersonBottomSheetDialogFragment")!!
        // Child 1 is the person other than the default selection, 2101, asserted in the previous
        // test.
        val second = dialog.requireView().findViewById<android.view.ViewGroup>(R.id.personsContainer).getChildAt(1)

        assertEquals("Мариям Ахметова", second.findViewById<TextView>(R.id.personName).text)
        second.performClick()
        assertEquals(2102L, settings.getSelectedPerson()!!.personId)

        // a relaunch loads the user context again: the choice stays
        val relaunched = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The permission request comes after the context loads, so it signals that the relaunch
        // has finished reloading.
        idleUntil { shadowOf(relaunched).lastRequestedPermission != null }
        assertEquals(2102L, settings.getSelectedPerson()!!.personId)
    }

    @Test
    fun tabsNavigateToTheirGraphsAndNewMarksBadgeTheirTabs() {
        signIn("pupil", "pupil123")
        val activity = launch()
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        bar.selectedItemId = R.id.daybook_navigation_graph
        idleUntil { currentDestination(activity) == R.id.weeklyDayBookFragment }
        assertEquals(R.id.weeklyDayBookFragment, currentDestination(activity))
        bar.selectedItemId = R.id.grades_navigation_graph
        idleUntil { currentDestination(activity) == R.id.gradesTabsFragment }
        assertEquals(R.id.gradesTabsFragment, currentDestination(activity))

        // Two new mark ids, so both the grades tab and the feed tab show a badge of 2.
        NewContentIndicators.newMarks.onNext(listOf(1L, 2L))
        idleUntil { bar.getBadge(R.id.grades_navigation_graph)?.isVisible == true }
        assertEquals(2, bar.getBadge(R.id.grades_navigation_graph)!!.number)
        assertEquals(2, bar.getBadge(R.id.feed_navigation_graph)!!.number)
    }

    @Test
    fun theAppLanguageIsSentToTheBackendWhenItDiffers() {
        signIn("pupil", "pupil123")
        launch()
        val pupil = backend.data.getAsJsonArray("users").map { it.asJsonObject }.first { it["id"].asLong == 1002L }
        // The same JsonObject is polled, so the wait ends only when the backend updates it in
        // place.
        idleUntil { pupil["currentCultureCode"].asString == "kk-KZ" }

        assertEquals("kk-KZ", pupil["currentCultureCode"].asString)
    }

    @Test
    fun notificationsPermissionIsAskedAfterTheContextLoads() {
        signIn("parent", "parent123")
        val activity = launch()
        idleUntil { shadowOf(activity).lastRequestedPermission != null }

        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.POST_NOTIFICATIONS))
    }

    @Test
    fun aLaunchFromANotificationIsLogged() {
        signIn("parent", "parent123")
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.BROADCAST_ARG_PAGER_INDEX, 3).putExtra("category", "NewMark")
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains every started service and keeps those that carry a params bundle; the sequence
        // ends when nextStartedService returns null.
        val logged = generateSequence { app.nextStartedService }.mapNotNull { it.getBundleExtra("params") }

        assertTrue(logged.any { it.getString("category") == "notification" && it.getString("label") == "NewMark" })
    }

    @Test
    fun aBannerOfTheUserContextShowsAndItsCloseWorks() {
        signIn("mariyam", "mariyam123")
        val activity = launch()
        // the banner shows a second after its image is preloaded: let the clock run
        val end = System.currentTimeMillis() + 10_000
        // Bounded by ten seconds of wall time; each pass advances the main looper by 100 ms and
        // sleeps 10 ms so that background work can post its results.
        while (currentDestination(activity) != R.id.fullScreenBannerFragment && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertEquals(R.id.fullScreenBannerFragment, currentDestination(activity))
        // back is blocked while the banner shows
        activity.onBackPressed()
        assertEquals(R.id.fullScreenBannerFragment, currentDestination(activity))

        // Three seconds of looper time pass before the close button is expected to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil { activity.findViewById<android.view.View>(R.id.closeImageView)?.isShown == true }
        activity.findViewById<android.view.View>(R.id.closeImageView).performClick()
        idleUntil { currentDestination(activity) == R.id.feedFragment }
        assertEquals(R.id.feedFragment, currentDestination(activity))
    }

    @Test
    fun aUserWithoutPersonsGetsTheNoAccessDialog() {
        signIn("teacher", "teacher123")
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        assertEquals(activity.getString(R.string.app_not_for_teachers), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the positive button, the stored user id drops to 0.
        assertEquals(0L, settings.userId)
    }
}
