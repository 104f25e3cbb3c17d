/*
 * Robolectric tests of LoginActivity against a freshly started test backend. The signIn helper
 * types the login and password, clicks the button, and waits until the activity finishes or a
 * dialog appears. shownError reads the latest dialog's message. The tests cover a successful
 * sign-in storing the session and account, prefilling from the saved account, local checks of
 * empty fields, the server's error message, and the network error when no server runs.
 */
package ru.jaltatec.app.ui.login

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.Backend
import kotlinx.android.synthetic.main.activity_login.login
import kotlinx.android.synthetic.main.activity_login.login_button
import kotlinx.android.synthetic.main.activity_login.password
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.jaltatec.app.R
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.startBackend

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private fun signIn(user: String, pass: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.login.setText(user)
        activity.password.setText(pass)
        activity.login_button.performClick()
        // Waits for either outcome: success finishes the activity, and any failure shows a dialog.
        idleUntil { activity.isFinishing || ShadowDialog.getLatestDialog()?.isShowing == true }
        return activity
    }

    private fun shownError(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The message view of an AlertDialog holds the error text.
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun rightPasswordStoresTheAccountAndFinishesWithOk() {
        val activity = signIn("parent", "parent123")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val token = Storage.getAccessToken()
        // The stored token has a backend session of user 1001.
        assertEquals(1001L, backend.sessions[token]!!.userId)
        assertEquals(1001L, Storage.getUserId())
        // This account type literal must match the one the app stores accounts under.
        val account = Account("parent", "kz.kundelik.mobile")
        val accountManager = AccountManager.get(activity)
        assertEquals("parent123", accountManager.getPassword(account))
        // The token is saved as the account's "full_access" auth token.
        assertEquals(token, accountManager.peekAuthToken(account, "full_access"))
        // The device token is sent after sign-in, so the test waits for it, then expects exactly
        // one.
        idleUntil { backend.deviceTokens[1001L] != null }
        assertEquals(1, backend.deviceTokens[1001L]!!.size)
    }

    @Test
    fun savedAccountIsFilledInAndEditingTheLoginClearsThePassword() {
        signIn("parent", "parent123")
        // A new login screen fills both fields from the account saved by the first sign-in.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        assertEquals("parent", activity.login.text.toString())
        assertEquals("parent123", activity.password.text.toString())
        activity.login.setText("pupil")
        // Editing the login clears the saved password.
        assertEquals("", activity.password.text.toString())
    }

    @Test
    fun emptyFieldsAreReportedBeforeAnyRequest() {
        val noLogin = signIn("", "secret")
        assertEquals(noLogin.getString(R.string.fill_login), shownError())
        val noPassword = signIn("parent", "")
        assertEquals(noPassword.getString(R.string.fill_password), shownError())
        // Both checks fail locally, so no session was created on the backend.
        assertTrue(backend.sessions.isEmpty())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = signIn("parent", "wrong")

        // The server's rejection text is shown as is.
        assertEquals("Неверный логин или пароль", shownError())
        assertTrue(!activity.isFinishing)
        // After the failure the screen stays open and the button is enabled again.
        assertTrue(activity.login_button.isEnabled)
    }

    @Test
    fun noServerShowsTheNetworkError() {
        // Stopped before the click, so the request cannot connect.
        backend.stop()
        val activity = signIn("parent", "parent123")

        assertEquals(activity.getString(R.string.network_error_check_connection), shownError())
    }
}
