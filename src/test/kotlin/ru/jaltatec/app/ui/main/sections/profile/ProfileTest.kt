package ru.jaltatec.app.ui.main.sections.profile

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import backend.Backend
import com.android.billingclient.api.StandInBillingClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import ru.jaltatec.app.core.account.AccountUtils
import ru.jaltatec.app.core.payments.PaymentStateCheckerService
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.MainActivity
import ru.jaltatec.app.ui.main.sections.menu.push_check.CheckPushFragment
import ru.jaltatec.app.ui.main.sections.menu.push_check.CheckPushPresenter
import ru.jaltatec.app.ui.main.sections.profile.faq.view.FaqFragment
import ru.jaltatec.app.ui.main.sections.profile.views.ProfileFragment
import ru.jaltatec.chat.db.entity.Contact

// the letter avatar measures its text: real graphics
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var backend: Backend
    private lateinit var activity: AppCompatActivity
    private lateinit var navHost: NavHostFragment
    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = DnevnikApp.dnevnikAppComponent.settingsRepository()

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        // Application locales are global, so a locale left set here would reach the next test.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        StandInBillingClient.resetForTests()
        // Removes the scheduler and error handlers that one test installs.
        RxJavaPlugins.reset()
        backend.stop()
    }

    /** Signs in (as the login screen leaves it) and opens the profile tab's graph, the purchase checker started and bindable. */
    private fun openProfile(login: String = "parent", password: String = "parent123") {
        // The sign-in skips the user context; the profile loads it itself, as the first test
        // checks.
        signIn(login, password, account = true, userContext = false)
        // create and startCommand run the service's onCreate and onStartCommand; its binder is
        // then registered so that bindService for this component connects to this instance.
        val service = Robolectric.buildService(PaymentStateCheckerService::class.java).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PaymentStateCheckerService::class.java), service.onBind(null))
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        // the language MainActivity gives the app on a Russian system
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("ru"))
        activity.setContentView(FrameLayout(activity).apply { id = R.id.nav_host_container })
        navHost = NavHostFragment.create(R.xml.profile_navigation_graph)
        // Making the host the primary navigation fragment lets it handle back and popBackStack.
        activity.supportFragmentManager.beginTransaction().add(R.id.nav_host_container, navHost).setPrimaryNavigationFragment(navHost).commitNow()
        // Waits for either the user's name or an error snackbar; assertNull then fails showing the
        // snackbar text instead of timing out.
        idleUntil { text(R.id.userFirstName).isNotEmpty() || snackbar() != null }
        assertNull(snackbar())
    }

    /**
     * Back-stack screens lose their views when the next screen replaces them, so the last fragment
     * that still has a view is the one shown.
     */
    private fun shown(): Fragment? = navHost.childFragmentManager.fragments.lastOrNull { it.view != null }
    private fun <T : View> view(id: Int): T = shown()!!.requireView().findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun click(id: Int) = view<View>(id).performClick()
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Null when no snackbar is on screen.
     */
    private fun snackbar() = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    /**
     * Null when the backend has no entry of that type for the user.
     */
    private fun pushSetting(userId: Long, type: String) =
        backend.data.getAsJsonObject("pushSettings").getAsJsonObject(userId.toString()).get(type)?.asBoolean

    @Test
    fun profileShowsTheUserAndTheUnpaidState() {
        openProfile()

        assertEquals("Айгуль Сериковна", text(R.id.userFirstName))
        assertEquals(activity.getString(R.string.base_version_1), text(R.id.version))
        assertEquals(View.VISIBLE, view<View>(R.id.tryPro).visibility)
        assertEquals(View.GONE, view<View>(R.id.infoCancel).visibility)
        assertEquals(View.GONE, view<View>(R.id.settings).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.changeLanguage).visibility)
        // the context loaded with the user's children is kept for the other screens
        assertEquals(listOf("Данияр Ахметов", "Мариям Ахметова"), settings.userContext.contextPersons!!.map { it.fullName })
    }

    @Test
    fun paidUserSeesProAndCanCancelTheRenewalTheBackendBills() {
        // Marked paid before sign-in, so the first payment state read is already paid.
        backend.paidUsers.add(1001L)
        openProfile()

        assertEquals(activity.getString(R.string.pro_version_1), text(R.id.version))
        assertEquals(View.GONE, view<View>(R.id.tryPro).visibility)
        assertEquals("Отключить автопродление", text(R.id.infoCancel))
        click(R.id.infoCancel)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { view<View>(R.id.infoCancel).visibility == View.GONE }

        // Confirming the cancel removes the auto-renewal entry from the backend.
        assertEquals(0, backend.data.getAsJsonArray("autoRenewals").size())
    }

    @Test
    fun storeSubscriberIsSentToTheStoreToUnsubscribe() {
        val purchase = StandInBillingClient.purchaseForTests("subscription_monthly")
        backend.storePurchases[purchase.purchaseToken] = "subscription_monthly"
        backend.paidUsers.add(1002L)
        openProfile("pupil", "pupil123")
        idleUntil { view<View>(R.id.infoCancel).visibility == View.VISIBLE }

        assertEquals("Отменить подписку", text(R.id.infoCancel))
        click(R.id.infoCancel)
        // The store link carries the product id as its sku query parameter.
        assertEquals("subscription_monthly", shadowOf(activity).nextStartedActivity.data!!.getQueryParameter("sku"))
    }

    @Test
    fun faqShowsTheQuestionsOfTheChosenTopic() {
        openProfile()
        click(R.id.sendSupport)
        idleUntil { shown() is FaqFragment && view<LinearLayout>(R.id.faqList).childCount > 0 }

        assertEquals("Тема: Вход в приложение", text(R.id.topic))
        val rows = view<LinearLayout>(R.id.faqList)
        assertEquals(listOf("Не помню пароль", "Приложение пишет, что сессия истекла", activity.getString(R.string.didnt_find_answer)),
            (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })
        rows.getChildAt(0).performClick()
        // Tapping a question expands its answer inside the same text view.
        assertTrue((rows.getChildAt(0) as TextView).text.contains("по ссылке «Забыли пароль?»"))

        // the parent also has the topic for parents; the other topic replaces the list
        click(R.id.topic)
        val topics = latestDialog().listView
        // Four topics for a parent; picking index 2 replaces the list with the Notifications
        // topic's two rows.
        assertEquals(4, topics.adapter.count)
        shadowOf(topics).performItemClick(2)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Тема: Уведомления", text(R.id.topic))
        assertEquals(2, view<LinearLayout>(R.id.faqList).childCount)
    }

    @Test
    fun sendBuildsTheSupportMailWithTheTextAndTheUsersDetails() {
        openProfile()
        click(R.id.sendSupport)
        idleUntil { shown() is FaqFragment && view<LinearLayout>(R.id.faqList).childCount > 0 }
        val rows = view<LinearLayout>(R.id.faqList)
        // The last row is the "didn't find an answer" entry, which opens the support form.
        rows.getChildAt(rows.childCount - 1).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.supportForm).visibility)

        // too short a text is refused
        view<EditText>(R.id.supportText).setText("ой")
        click(R.id.sendSupport)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.support_text_too_short), snackbar())
        // Null means the short text started no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        view<EditText>(R.id.supportText).setText("Не приходят оценки & домашние задания")
        click(R.id.sendSupport)
        var chooser: Intent? = null
        // nextStartedActivity removes what it returns, so the intent is kept the moment it
        // appears.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }

        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val mail = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val uri = Uri.parse(mail.dataString)
        assertEquals("mailto", uri.scheme)
        assertTrue(uri.schemeSpecificPart.startsWith("support@school-diary.example?subject="))
        // Uri does not parse the query of a mailto URI, so the encoded part after '?' is put on a
        // hierarchical URI to let getQueryParameter decode the body. The '&' in the text is kept
        // intact only if the body was encoded.
        val body = Uri.parse("x://y?" + mail.data!!.encodedSchemeSpecificPart.substringAfter('?')).getQueryParameter("body")!!
        assertTrue(body.contains("Не приходят оценки & домашние задания"))
        assertTrue(body.contains("Тема: МП Вход в приложение"))
        assertTrue(body.contains("UserID: 1001"))
        assertTrue(body.contains("Other person: Мариям Ахметова"))
        assertTrue(body.contains("Subscription: " + activity.getString(R.string.subscription_base)))
        assertTrue(body.contains("BackendBilling: SubscriptionInfoResponse(availableProducts=AvailableProducts(monthly=subscription_monthly"))
    }

    @Test
    fun pushCheckShowsTheServersSwitchesAndTogglingOnePersists() {
        openProfile()
        click(R.id.notifications)
        idleUntil { shown() is CheckPushFragment && view<View>(R.id.markPushSwitcher).visibility == View.VISIBLE }

        assertTrue(view<Switch>(R.id.teacherCommentPushSwitcher).isChecked)
        assertFalse(view<Switch>(R.id.chatPushSwitcher).isChecked)
        view<Switch>(R.id.chatPushSwitcher).performClick()
        // Toggling the chat switch is stored in the backend under the user's id.
        idleUntil { pushSetting(1001, "NewChatMessage") == true }

        // the chat switch is the chat's own setting
        assertEquals(true, pushSetting(1001, "NewTeacherComment"))
        // the device was registered for pushes on the way
        idleUntil { backend.deviceTokens[1001L]?.isNotEmpty() == true }
        // The registration check shows its image once the device is registered.
        assertEquals(View.VISIBLE, view<View>(R.id.registrationSettingsImage).visibility)
    }

    @Test
    fun leavingThePushCheckEndsItsWaitForTheTestPush() {
        // the wait runs on the main looper's clock; what fails in it is kept
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.mainThread() }
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        openProfile()
        click(R.id.notifications)
        val looper = shadowOf(Looper.getMainLooper())
        // Waits until a task is scheduled more than 29 seconds ahead, which is the test-push wait
        // now running on the main looper.
        idleUntil { shown() is CheckPushFragment && view<View>(R.id.markPushSwitcher).visibility == View.VISIBLE &&
            looper.lastScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() + 29_000 }

        // Leaving the check screen and then moving the clock through the whole wait runs anything
        // the timer left behind. Any error it raised would be collected by the handler above.
        navHost.navController.popBackStack()
        looper.idleFor(Duration.ofSeconds(CheckPushPresenter.TEST_PUSH_WAIT_SECONDS))

        assertTrue(shown() is ProfileFragment)
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun pushTypesTheUserLacksAreHiddenAndARefusedToggleShowsTheServersState() {
        openProfile("pupil", "pupil123")
        click(R.id.notifications)
        idleUntil { shown() is CheckPushFragment && view<View>(R.id.markPushSwitcher).visibility == View.VISIBLE }
        // A pupil has no geofence pushes, so that switch is hidden.
        assertEquals(View.GONE, view<View>(R.id.geofencePushSwitcher).visibility)

        // the server stops offering post pushes: turning them off is refused and the switch goes away
        backend.data.getAsJsonObject("pushSettings").getAsJsonObject("1002").remove("NewPost")
        view<Switch>(R.id.postPushSwitcher).performClick()
        idleUntil { view<View>(R.id.postPushSwitcher).visibility == View.GONE }

        // The toast shows the backend's refusal text.
        assertEquals("Нет таких уведомлений: NewPost", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun languageDialogTellsTheBackendAndSwitchesTheApp() {
        openProfile()
        click(R.id.changeLanguage)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val languages = latestDialog().listView

        // The two languages, in this order, are the dialog's only items.
        assertEquals(listOf("Қазақ тілі", "Русский"), (0 until languages.adapter.count).map { languages.adapter.getItem(it).toString() })
        shadowOf(languages).performItemClick(0)
        idleUntil { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "kk" }

        // The backend stores the language as the code "kk-KZ", while the app's locale tag is "kk".
        assertEquals("kk-KZ", backend.data.getAsJsonArray("users")[0].asJsonObject.get("currentCultureCode").asString)
    }

    @Test
    fun logoutForgetsTheUserAndTheDeviceAndStartsTheAppAgain() {
        openProfile()
        // A device token is stored so that its removal on logout can be seen.
        backend.deviceTokens[1001L] = mutableListOf("device-1")
        val chatDb = DnevnikApp.dnevnikAppComponent.menuLocalRepository().db
        // Room refuses the main thread
        val contacts = { Executors.newSingleThreadExecutor().submit<List<Contact>> { chatDb.contactDao.all() }.get() }
        // The contact is stored on a background thread and get() waits for the write to finish.
        Executors.newSingleThreadExecutor().submit { chatDb.contactDao.store(listOf(Contact("t1@chat", avatarBackground = null))) }.get()
        assertEquals(1, contacts().size)

        click(R.id.logout)
        var restart: Intent? = null
        // The restart intent is kept as soon as it appears, since reading it removes it.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { restart = it } != null }

        assertEquals(ComponentName(app, MainActivity::class.java), restart!!.component)
        assertTrue(activity.isFinishing)
        assertNull(backend.deviceTokens[1001L])
        assertTrue(contacts().isEmpty())
        // Logout clears the stored user id to 0 and the access token to an empty string.
        assertEquals(0L, settings.userId)
        assertEquals("", settings.accessToken)
        // with no account left, the app's account gate opens the sign-in
        assertNull(AccountUtils.getExistingAccount(app))
    }
}
