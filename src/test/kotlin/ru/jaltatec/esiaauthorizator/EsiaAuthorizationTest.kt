/*
 * Tests the ESIA sign-in screen and its hand-back to the login screen against a backend started
 * for each test. start() opens the screen, picks the first region and waits for its WebView. The
 * tests then act as the WebView: they fetch the sign-in page over HTTP with the login in its query
 * and feed the returned HTML to the page-finished callback and the script callback. The screen
 * finishes with a User and its EsiaRegion as extras, or cancelled with a Throwable.
 * signInFromLogin passes that result on to LoginActivity, which stores the token in an account or
 * shows the server's message.
 */
package ru.jaltatec.esiaauthorizator

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.gson.Gson
import java.net.URL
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
import org.robolectric.shadows.ShadowDialog
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.login.LoginActivity
import ru.jaltatec.app.ui.login.view.EsiaAuthorizationContract
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.User
import ru.jaltatec.esiaauthorizator.view.EsiaAuthorizationActivity
import ru.jaltatec.esiaauthorizator.view.LinkedUsersFragment

@RunWith(RobolectricTestRunner::class)
class EsiaAuthorizationTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /** Starts the screen and picks the first region, whose sign-in page it then loads. */
    private fun start(intent: Intent = EsiaAuthorizationContract().createIntent(RuntimeEnvironment.getApplication(), Unit)):
            EsiaAuthorizationActivity {
        val activity = Robolectric.buildActivity(EsiaAuthorizationActivity::class.java, intent).setup().get()
        // The region list is a dialog that appears after setup, so the test waits for it before
        // clicking.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idleUntil { activity.findViewById<WebView>(R.id.webView) != null }
        return activity
    }

    /** What the WebView does on the page: tells the client it finished and returns its html to the client's script. */
    private fun report(activity: Activity, html: String) {
        val webView = activity.findViewById<WebView>(R.id.webView)
        // Calls onPageFinished with the last loaded URL, as the WebView would when a page ends.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        // evaluateJavascript hands its result as JSON, so the HTML is sent as a quoted JSON string
        // built by Gson.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(Gson().toJson(html))
    }

    /** Sends the sign-in form of the loaded page as the user would, and reports the answered page. */
    private fun signIn(activity: Activity, login: String, password: String) {
        val page = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // Login and password go into the query unencoded, so values like the plain ones used here
        // are required.
        report(activity, URL("$page?login=$login&password=$password").readText())
    }

    private fun returnedUser(activity: Activity): User {
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // Each successful sign-in must come back with the region picked in start().
        assertEquals(1, (result.getSerializableExtra("EsiaRegion") as EsiaRegion).regionId)
        return result.getSerializableExtra("User") as User
    }

    private fun failure(activity: Activity): String? {
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // On failure the Throwable is stored under its class name as the key, and its message is
        // the reason.
        return (shadowOf(activity).resultIntent.getSerializableExtra(Throwable::class.java.name) as Throwable).message
    }

    /** The stand-in then keeps the newest sign-in under another region, so its later requests fail. */
    private fun moveNewestTaskToAnotherRegion() =
        backend.data.getAsJsonArray("esiaTasks").last().asJsonObject.addProperty("regionId", 2)

    /** The login screen opens the ESIA screen, the account signs in there, and its result goes back to the login. */
    private fun signInFromLogin(login: String, password: String, beforeReturn: () -> Unit = {}): LoginActivity {
        val loginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        EsiaAuthorizationActivity.open(loginActivity, "title")
        // Takes the intent LoginActivity started for a result, so the ESIA screen runs on that
        // intent and its result can go back to the same request.
        val started = shadowOf(loginActivity).nextStartedActivityForResult
        val esia = start(started.intent)
        signIn(esia, login, password)
        idleUntil { esia.isFinishing }
        // Runs after the ESIA screen has finished but before LoginActivity gets the result, so the
        // backend can be changed between the two steps.
        beforeReturn()
        // Delivers the ESIA result to LoginActivity under its own request.
        shadowOf(loginActivity).receiveResult(started.intent, shadowOf(esia).resultCode, shadowOf(esia).resultIntent)
        // Success finishes the login screen and an error shows a dialog, so the wait ends on
        // either.
        idleUntil { loginActivity.isFinishing || ShadowDialog.getLatestDialog()?.isShowing == true }
        return loginActivity
    }

    @Test
    fun accountWithTwoLinkedUsersShowsTheListAndReturnsThePickedUser() {
        val activity = start()
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl.endsWith("/esia/regions/1/signin"))
        signIn(activity, "family", "family123")

        // This login has two linked users, so a list appears instead of an immediate return.
        idleUntil { activity.findViewById<RecyclerView>(R.id.linkedUsersRecyclerView)?.childCount == 2 }
        val list = activity.findViewById<RecyclerView>(R.id.linkedUsersRecyclerView)
        assertEquals("Данияр Ахметов", list.getChildAt(1).findViewById<TextView>(R.id.userName).text.toString())
        list.getChildAt(1).performClick()
        // The second row is the user with id 1002.
        assertEquals(1002L, returnedUser(activity).userId)
    }

    @Test
    fun accountWithOneLinkedUserReturnsItAtOnce() {
        val activity = start()
        signIn(activity, "parent", "parent123")

        assertEquals(1001L, returnedUser(activity).userId)
        // With one linked user the list fragment is never added.
        assertTrue(activity.supportFragmentManager.fragments.none { it is LinkedUsersFragment })
    }

    @Test
    fun failedOrExpiredTaskReturnsTheFailure() {
        val failed = start()
        signIn(failed, "family", "wrong")
        // A wrong password ends with the message "Error".
        assertEquals("Error", failure(failed))

        val expired = start()
        // another object after the task's on the page is no part of it
        report(expired, "<html><script>var esiaTask = {\"taskId\":\"a1b2c3d4e5f60718293a4b5c6d7e8f90\"};" +
                "var page = {\"step\":\"done\"};</script></html>")
        // A page carrying only a task id, with no finished sign-in, ends as "Expired".
        assertEquals("Expired", failure(expired))

        val unanswered = start()
        signIn(unanswered, "parent", "parent123")
        // The task moves after the page was reported, so the screen's later requests for it fail
        // and the sign-in counts as unfinished.
        moveNewestTaskToAnotherRegion()
        assertEquals("Вход через Госуслуги не завершён", failure(unanswered))
    }

    @Test
    fun returnedUserIsStoredAsTheEsiaAccount() {
        val activity = signInFromLogin("parent", "parent123")

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The token is kept under the account "ESIAUser" with the auth token type "full_access"
        // and must equal the token in Storage.
        val token = AccountManager.get(activity).peekAuthToken(Account("ESIAUser", "kz.kundelik.mobile"), "full_access")
        assertEquals(Storage.getAccessToken(), token)
        // The backend's session for that token belongs to user 1001, the parent.
        assertEquals(1001L, backend.sessions[token]!!.userId)
    }

    @Test
    fun failedLoginAfterEsiaShowsTheServersMessage() {
        // ESIA itself succeeds, but the task moves before LoginActivity gets the result, so the
        // login after it fails.
        val activity = signInFromLogin("parent", "parent123") { moveNewestTaskToAnotherRegion() }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Вход через Госуслуги не завершён", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The login button is enabled again after the failure.
        assertTrue(activity.findViewById<View>(R.id.login_button).isEnabled)
    }

    @Test
    fun accountWithoutLinkedUsersIsReportedAsNotLinked() {
        val activity = signInFromLogin("stranger", "stranger123")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message is filled in with the app's name.
        val expected = activity.getString(R.string.esia_user_not_linked_err, activity.getString(R.string.app_name))
        assertEquals(expected, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // No session was created, so nothing was signed in.
        assertTrue(backend.sessions.isEmpty())
    }
}
