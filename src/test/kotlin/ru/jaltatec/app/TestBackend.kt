package ru.jaltatec.app

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavHostController
import androidx.navigation.Navigation
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import java.nio.file.Path
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.app.core.account.AccountUtils
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.ContextPersonProvider
import ru.jaltatec.app.ui.login.RemoteLoginRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp

/** The stand-in backend started for a test, with the app pointed at it. */
fun startBackend(): Backend {
    // Storage keeps the preferences of the first app of the process: point it at this test's app
    Storage::class.java.getDeclaredField("storage").apply { isAccessible = true }.set(Storage, null)
    Storage.init(RuntimeEnvironment.getApplication())
    val backend = Backend(Path.of("stubs/data.json")).start(0)
    System.setProperty("api.baseurl", backend.baseUrl())
    return backend
}

/** Runs the main looper until the condition holds, for at most ten seconds. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Signs in as the login screen leaves it: the token kept, and with [account] the password saved in the
 * system account. With [userContext] the user context is kept too, as the main screen does.
 */
fun signIn(login: String, password: String, account: Boolean = false, userContext: Boolean = true) {
    Storage.setLoginData(RemoteLoginRepository().getUserToken(login, password).blockingGet(), login)
    if (account) {
        AccountManager.get(RuntimeEnvironment.getApplication())
            .addAccountExplicitly(Account(login, AccountUtils.ACCOUNT_TYPE), password, null)
    }
    if (userContext) {
        val component = DnevnikApp.dnevnikAppComponent
        val settings = component.settingsRepository()
        settings.storeUserContext(component.dnevnikApi().getUserContext(settings.userId, settings.accessToken).blockingGet())
    }
}

/** Navigates without building the screens, which come with other parts of the app. */
private class RecordingNavigator(private val name: String) : Navigator<NavDestination>() {
    override fun createDestination() = NavDestination(name)
}

/** A controller on the app's main graph that only records where it goes, set as the view's controller. */
fun recordingNavController(context: Context, view: View): NavHostController {
    val navController = NavHostController(context).apply {
        listOf("fragment", "activity", "dialog").forEach { navigatorProvider.addNavigator(it, RecordingNavigator(it)) }
        setGraph(R.xml.main_navigation_graph)
    }
    Navigation.setViewNavController(view, navController)
    return navController
}

/**
 * The app's main navigation graph hosted in the activity; an empty fragment stands for the feed, the start
 * (another issue's).
 */
fun mainGraphHost(activity: AppCompatActivity): NavHostFragment {
    activity.setContentView(FrameLayout(activity).apply { id = R.id.nav_host_container })
    val host = NavHostFragment()
    activity.supportFragmentManager.beginTransaction().add(R.id.nav_host_container, host).setPrimaryNavigationFragment(host).commitNow()
    val graph = host.navController.navInflater.inflate(R.xml.main_navigation_graph)
    ((graph.findNode(R.id.feed_navigation_graph) as NavGraph).findNode(R.id.feedFragment) as FragmentNavigator.Destination)
        .setClassName(Fragment::class.java.name)
    host.navController.graph = graph
    return host
}

/** The texts shown under a view. */
fun texts(view: View?): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Selects the person as the main screen does: kept in the settings and made the app-wide person. */
fun selectPerson(person: ContextPerson) {
    DnevnikApp.dnevnikAppComponent.settingsRepository().setSelectedPerson(person)
    ContextPersonProvider.updateContextPerson(person, true)
}
