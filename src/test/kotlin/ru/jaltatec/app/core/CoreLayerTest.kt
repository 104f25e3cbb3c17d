/*
 * Robolectric tests of the core networking layer against a local test backend. Each test starts
 * the backend, signs in as "parent" and saves the password in the system account, then mostly
 * sends a device token through the API. The tests cover forgetting a rejected token, the retry
 * manager's re-sign-in and retry dialog, and payment state following each answer's subscription
 * status. They also check that the user context survives the settings round trip.
 */
package ru.jaltatec.app.core

import android.accounts.Account
import android.accounts.AccountManager
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import backend.Backend
import io.reactivex.Completable
import io.reactivex.observers.TestObserver
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import ru.jaltatec.app.core.account.AccountUtils
import ru.jaltatec.app.core.networking.ApiException
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.Info
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.login.LoginActivity
import ru.jaltatec.app.ui.login.RemoteLoginRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp

@RunWith(RobolectricTestRunner::class)
class CoreLayerTest {
    private lateinit var backend: Backend
    /**
     * Getters run on each access, so every test reads the component of its current Robolectric
     * application.
     */
    private val component get() = DnevnikApp.dnevnikAppComponent
    private val settings get() = component.settingsRepository()
    private val api get() = component.dnevnikApi()

    @Before
    fun setUp() {
        // Resets Storage to this test's app and points the API base URL at the new backend.
        backend = startBackend()
        // signed in as "parent", with the password saved in the system account
        val login = RemoteLoginRepository().getUserToken("parent", "parent123").blockingGet()
        Storage.setLoginData(login, "parent")
        AccountManager.get(RuntimeEnvironment.getApplication())
            .addAccountExplicitly(Account("parent", AccountUtils.ACCOUNT_TYPE), "parent123", null)
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private fun sendDeviceToken(retry: Boolean): TestObserver<Void> {
        // defer makes each subscription, including each retry, read the current token from
        // settings, so a renewed token is picked up.
        var call = Completable.defer { api.sendDeviceToken(settings.accessToken, "device-1") }
        // Each error goes to the retry manager, whose returned stream decides whether the call is
        // resubscribed.
        if (retry) call = call.retryWhen { errors -> errors.flatMap { component.retryManager().observeRetry(it) } }
        val observer = call.test()
        // Pumps the main looper for up to ten seconds; a call still running then fails the later
        // assertions.
        idleUntil { observer.isTerminated }
        return observer
    }

    @Test
    fun rejectedTokenIsForgottenAndTheServersMessageBecomesTheError() {
        val expired = settings.accessToken
        // Gives the current token a session that the backend rejects, as the 401 asserted below
        // shows.
        backend.sessions[expired] = Backend.Session(1001, 0)

        val observer = sendDeviceToken(retry = false)

        // The error carries the HTTP code and the server's own message text.
        observer.assertError { it is ApiException && it.code == 401 && it.message == "Сессия истекла, войдите снова" }
        // The rejected token is cleared to an empty string.
        assertEquals("", settings.accessToken)
    }

    @Test
    fun retryRenewsAnExpiredTokenOnceBySigningInAgain() {
        val expired = settings.accessToken
        backend.sessions[expired] = Backend.Session(1001, 0)

        // The retry signs in again and resends, so the call completes.
        sendDeviceToken(retry = true).assertComplete()

        assertNotEquals(expired, settings.accessToken)
        // The new token has a session of user 1001 and the token was registered exactly once.
        assertEquals(1001L, backend.sessions[settings.accessToken]!!.userId)
        assertEquals(listOf("device-1"), backend.deviceTokens[1001L])
    }

    @Test
    fun retryAsksTheUserAfterALostConnection() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The retry manager needs an activity to show its dialog.
        component.retryManager().context = activity
        // Keeps the port so the restarted backend is at the address the app already uses.
        val port = backend.port()
        backend.stop()
        var call = Completable.defer { api.sendDeviceToken(settings.accessToken, "device-2") }
            .retryWhen { errors -> errors.flatMap { component.retryManager().observeRetry(it) } }
        val observer = call.test()
        // With the server down the call fails, and the retry manager asks the user.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        // A fresh backend from the same data has no sessions, so the old token is unknown there.
        backend = Backend(Path.of("stubs/data.json")).start(port)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { observer.isTerminated }

        // the new server does not know the old token: the retry signs in again, then succeeds
        observer.assertComplete()
        assertEquals(listOf("device-2"), backend.deviceTokens[1001L])
    }

    @Test
    fun paymentStateFollowsTheSubscriptionStatusOfEachAnswer() {
        // Records every state the subject emits from now on.
        val states = component.subscriptionStateProvider().subscriptionStateSubject.test()
        sendDeviceToken(retry = false).assertComplete()
        assertTrue(!component.subscriptionStateProvider().paymentState)

        // Marks user 1001 as paid, so the next answer reports an active subscription.
        backend.paidUsers.add(1001L)
        sendDeviceToken(retry = false).assertComplete()

        assertTrue(component.subscriptionStateProvider().paymentState)
        // Exactly two emissions: false from the first answer, true from the second.
        states.assertValues(false, true)
    }

    @Test
    fun userContextSurvivesTheSettingsRoundTrip() {
        val context = UserContextResponse(
            Info(firstName = "Айгуль", userId = 1001, currentCultureCode = "ru-RU", roles = listOf("Parent")),
            listOf(ContextPerson(personId = 2001, userId = 1002, fullName = "Данияр Ахметов")),
        )
        settings.storeUserContext(context)

        // Read back through a fresh settingsRepository call, and equal field by field.
        assertEquals(context, component.settingsRepository().userContext)
        assertEquals(1001L, settings.userId)
        // the avatar's letters leave out the missing last name
        assertEquals("А", settings.userContext!!.info!!.initials)
    }
}
