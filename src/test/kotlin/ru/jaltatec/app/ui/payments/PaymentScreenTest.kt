/*
 * Tests the payment screen inside the app's navigation graph, signed in against a backend started
 * for each test, with StandInBillingClient answering as the store. open() signs in, builds the
 * activity with the graph, navigates to the payment screen and usually waits until prices show.
 * The tests then tap tariffs and the pay button and check the snackbar, the backend's paidUsers
 * and storePurchases, and the app-wide payment state. Two pieces of state outlive a test,
 * StandInBillingClient's static setup and subscriptionStateProvider's paymentState, so tearDown
 * resets both after draining the looper. The remaining tests go through the older PaymentActivity,
 * the pay banner and PaymentStateCheckerService with the same backend and billing client.
 */
package ru.jaltatec.app.ui.payments

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import java.util.concurrent.Executors
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.StandInBillingClient
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.core.payments.PaymentStateCheckerService
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.mainGraphHost
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.payments.presenter.PaymentPresenter
import ru.jaltatec.app.ui.payments.view.PayBannerFragment
import ru.jaltatec.app.ui.payments.view.PaymentActivity
import ru.jaltatec.app.ui.payments.view.PaymentFragment
import ru.jaltatec.app.ui.payments.view.ProVersionFragment

@RunWith(RobolectricTestRunner::class)
class PaymentScreenTest {
    private lateinit var backend: Backend
    private lateinit var activity: AppCompatActivity
    private lateinit var host: NavHostFragment
    private val navController: NavController get() = host.navController
    /**
     * Read through a getter each time, so it always reaches the component of the running app.
     */
    private val component get() = DnevnikApp.appComponent

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        // what the screen still loads lands in this test, not in the next one's setup
        repeat(30) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // Runs after every test, whether the test used purchaseForTests, loseServiceForTests or
        // answerFlowsForTests.
        StandInBillingClient.resetForTests()
        // the state's stream is app-wide (static): leave it unpaid for the next test's app
        component.subscriptionStateProvider().paymentState = false
        backend.stop()
    }

    /** The app's navigation graph in an activity; an empty fragment stands for the feed, the start (another issue's). */
    private fun startNavigation() {
        // The theme is set on the controller's activity before setup, so the graph's fragments
        // inflate with the AppCompat theme.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        host = mainGraphHost(activity)
        // The graph is ready once its start destination fragment exists in the host.
        idleUntil { current() != null }
    }

    /** Opens the payment screen as the profile's "try pro" does. */
    private fun open(login: String = "parent", password: String = "parent123", waitForPrices: Boolean = true) {
        // Sign-in comes first because the screen loads the subscription and offers as soon as it
        // opens.
        signIn(login, password)
        startNavigation()
        // "Profile" is the screen type; it shows up as screenType in the offer page URL checked
        // below.
        navController.navigate(MainNavigationGraphDirections.actionGlobalPaymentScreen("Profile"))
        idleUntil { current() is PaymentFragment }
        // Skipped where the pay button never shows, as for the pupil's web page or a lost store
        // connection.
        if (waitForPrices) idleUntil { view<View>(R.id.payButton).isShown }
    }

    /**
     * The host's last child fragment is the current destination; it is null before the graph
     * starts.
     */
    private fun current() = host.childFragmentManager.fragments.lastOrNull()
    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Null while no snackbar is shown.
     */
    private fun snackbar() = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    /**
     * The screen counts as closed once navigation is back at feedFragment, the graph's start.
     */
    private fun closed() = navController.currentDestination?.id == R.id.feedFragment
    private val paid get() = component.subscriptionStateProvider().paymentState

    @Test
    fun screenShowsTheCarouselAndBothTariffsPricedByTheStore() {
        open()

        assertEquals("Где ребёнок", view<RecyclerView>(R.id.carouselRecyclerView).getChildAt(0).findViewById<TextView>(R.id.slideTitle).text)
        assertEquals("990.00 KZT", text(R.id.monthPrice))
        assertEquals("7990.00 KZT", text(R.id.yearPrice))
        // 32 matches the two prices: twelve months at 990 come to 11880, and 7990 is about 32.7%
        // less.
        assertEquals("Выгода 32%", text(R.id.discount))
        // The yearly tariff is selected when the screen opens.
        assertTrue(view<MaterialCardView>(R.id.yearTariffButton).isChecked)
        assertEquals("Попробовать 30 дней бесплатно, \nзатем 7990.00 KZT в год", text(R.id.payButton))
    }

    @Test
    fun choosingATariffSelectsItAndItsPrice() {
        open()

        view<View>(R.id.monthTariffButton).performClick()
        assertTrue(view<MaterialCardView>(R.id.monthTariffButton).isChecked)
        assertFalse(view<MaterialCardView>(R.id.yearTariffButton).isChecked)
        assertTrue(text(R.id.payButton).endsWith("затем 990.00 KZT в месяц"))

        view<View>(R.id.yearTariffButton).performClick()
        assertTrue(view<MaterialCardView>(R.id.yearTariffButton).isChecked)
        assertTrue(text(R.id.payButton).endsWith("в год"))
    }

    @Test
    fun aYearlyTariffWithoutAPaidPhaseIsPricedZero() {
        open()
        // Builds ProductDetails through its constructor taking three strings and a long, reached
        // by reflection; isAccessible lets the call go through even if the constructor is not
        // public.
        val free = ProductDetails::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Long::class.java)
            .apply { isAccessible = true }.newInstance("subscription_yearly", "subs", "KZT", 0L)

        (current() as PaymentFragment).showPayButton(free, free, free, false)
        // With a zero price the button reads "0.00" with no currency code.
        assertEquals("Попробовать 30 дней бесплатно, \nзатем 0.00 в год", text(R.id.payButton))
    }

    @Test
    fun payingEndsCancelledByTheStoreAndTheAppStaysUnpaid() {
        open()

        // No purchase was prepared, so the store ends the flow as cancelled.
        view<View>(R.id.payButton).performClick()
        idleUntil { snackbar() != null }

        assertEquals("Оплата отменена", snackbar())
        assertTrue(current() is PaymentFragment)
        assertTrue(backend.paidUsers.isEmpty())
        assertFalse(paid)
    }

    @Test
    fun aPurchaseMadeByATestIsValidatedAndTheScreenClosesPaid() {
        // The purchase is prepared before the screen opens, and its token is registered with the
        // backend so validation can succeed.
        val purchase = StandInBillingClient.purchaseForTests("subscription_yearly")
        backend.storePurchases[purchase.purchaseToken] = "subscription_yearly"
        open()

        view<View>(R.id.payButton).performClick()
        idleUntil { closed() }

        assertTrue(closed())
        assertTrue(purchase.isAcknowledged)
        // 1001 is the parent's user id; the ESIA tests return the same id for this login.
        assertEquals(setOf(1001L), backend.paidUsers)
        assertTrue(paid)
        assertTrue(component.settingsRepository().subscriptionInfo.userInfo!!.hasActiveSubscription())
    }

    @Test
    fun accountOnHoldIsWarnedOfBeforeBuying() {
        // This account's button offers a subscription without a trial, and paying first shows a
        // warning dialog.
        open("mariyam", "mariyam123")
        assertEquals("Оформить подписку", text(R.id.payButton))

        view<View>(R.id.payButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.account_hold_warning), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The negative button declines the warning, which ends like a store cancellation.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { snackbar() != null }

        assertEquals("Оплата отменена", snackbar())
    }

    @Test
    fun closeReturnsToTheScreenThatOpenedIt() {
        open()

        view<View>(R.id.closeIcon).performClick()

        assertTrue(closed())
    }

    @Test
    fun additionalInfoPageReplacesTheOfferAndItsBridgeClosesTheScreen() {
        // The pupil gets the additional info page instead of prices, so nothing waits for the pay
        // button.
        open("pupil", "pupil123", waitForPrices = false)
        val webView = view<WebView>(R.id.additionalInfoView)

        assertTrue(webView.isShown)
        assertFalse(view<View>(R.id.payContainer).isShown)
        // bannerId stays empty because the screen was opened from the profile, not from a banner.
        assertEquals(backend.baseUrl() + "offers/pro?platformType=Android&screenType=Profile&bannerId=", shadowOf(webView).lastLoadedUrl)
        // the page calls the bridge on the web view's own thread
        Executors.newSingleThreadExecutor().submit { bridge().closeWebView(false) }.get()
        idleUntil { closed() }
        assertTrue(closed())

        // with changes the subscription is reloaded, then the screen closes
        navController.navigate(MainNavigationGraphDirections.actionGlobalPaymentScreen("Profile"))
        idleUntil { current() is PaymentFragment }
        Executors.newSingleThreadExecutor().submit { bridge().closeWebView(true) }.get()
        idleUntil { closed() }

        assertTrue(closed())
    }

    /**
     * The page reaches the presenter through the JavaScript interface registered under
     * "MobileFunction" on the web view.
     */
    private fun bridge() = shadowOf(view<WebView>(R.id.additionalInfoView)).getJavascriptInterface("MobileFunction") as PaymentPresenter.JavaScriptInterface

    @Test
    fun lostBillingConnectionIsReportedAndTariffsWithoutPricesDoNothing() {
        // Set before open so the connection is already lost when the screen starts.
        StandInBillingClient.loseServiceForTests()
        open(waitForPrices = false)
        idleUntil { snackbar() != null }
        assertEquals("Нет связи с магазином приложений. Попробуйте позже", snackbar())

        view<View>(R.id.yearTariffButton).performClick()
        view<View>(R.id.payButton).performClick()
        // Waits for this exact text, since the earlier connection snackbar is still showing.
        idleUntil { snackbar() == "Product details not available" }

        assertEquals("Product details not available", snackbar())
        assertFalse(paid)
    }

    @Test
    fun storeErrorsAndPurchasesTheBackendDoesNotKnowLeaveTheAppUnpaid() {
        // Every store flow now answers BILLING_UNAVAILABLE, which the screen shows as a support
        // message.
        StandInBillingClient.answerFlowsForTests(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
        open()
        view<View>(R.id.payButton).performClick()
        idleUntil { snackbar() != null }
        assertEquals("Оплата сейчас недоступна. Напишите в поддержку", snackbar())

        // bought in the store, but the backend never heard of the token
        val purchase = StandInBillingClient.purchaseForTests("subscription_yearly")
        view<View>(R.id.payButton).performClick()
        // Waits for both the acknowledgement and the end of the progress indicator, so the checks
        // below see the finished state.
        idleUntil { purchase.isAcknowledged && !view<View>(R.id.progress).isShown }

        assertTrue(current() is PaymentFragment)
        assertTrue(backend.paidUsers.isEmpty())
        assertFalse(paid)
    }

    @Test
    fun olderPaymentActivityOpensAtTheGivenSlideAndPaysThroughTheSamePresenter() {
        signIn("parent", "parent123")
        startNavigation()
        val proVersion = ProVersionFragment.newInstance(0)
        // Added with no container; its view is still created, so requireView works.
        activity.supportFragmentManager.beginTransaction().add(proVersion, null).commitNow()
        proVersion.requireView().findViewById<View>(R.id.more_button).performClick()
        // Robolectric only records the started intent, so PaymentActivity is built from it here.
        val intent = shadowOf(activity).nextStartedActivity
        val payment = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        val shown = { id: Int -> payment.findViewById<TextView>(id).text.toString() }
        // Both texts stay empty until the store's prices arrive.
        idleUntil { shown(R.id.saleTextView).isNotEmpty() && shown(R.id.year_description).isNotEmpty() }

        // position 3 of the three old slides is the first, the tracker
        val header = payment.findViewById<RecyclerView>(R.id.headerRecyclerView)
        assertEquals("Где ребёнок", header.getChildAt(0).findViewById<TextView>(R.id.slideTitle).text)
        assertEquals("Экономия 32%", shown(R.id.saleTextView))
        // the store's prices, the year's also by month, and the trial the parent has not used
        assertEquals("990 KZT в месяц", shown(R.id.month_tariff_price))
        // 7990 divided by twelve is about 665.8, shown as 666.
        assertEquals("666 KZT в месяц", shown(R.id.year_tariff_price))
        assertEquals("при оплате за год (7990.00 KZT)", shown(R.id.year_description))
        // The parent has not used the trial, so the button offers the first month free.
        assertEquals("Первый месяц бесплатно", shown(R.id.payButton))

        val purchase = StandInBillingClient.purchaseForTests("subscription_monthly")
        backend.storePurchases[purchase.purchaseToken] = "subscription_monthly"
        payment.findViewById<View>(R.id.payButton).performClick()
        idleUntil { backend.paidUsers.isNotEmpty() }
        assertEquals(setOf(1001L), backend.paidUsers)
    }

    @Test
    fun payBannerOpensThePaymentScreen() {
        signIn("parent", "parent123")
        startNavigation()
        val banner = PayBannerFragment()
        // Added under the current destination's child manager, so the banner sits inside the
        // NavHostFragment and its click can reach the host's NavController.
        current()!!.childFragmentManager.beginTransaction().add(banner, null).commitNow()

        banner.requireView().findViewById<View>(R.id.payBannerButton).performClick()
        idleUntil { current() is PaymentFragment }

        assertEquals(R.id.paymentFragment, navController.currentDestination?.id)
    }

    @Test
    fun checkerServiceValidatesTheStorePurchasesAndListsThemForSupport() {
        signIn("parent", "parent123")
        val purchase = StandInBillingClient.purchaseForTests("subscription_monthly")
        backend.storePurchases[purchase.purchaseToken] = "subscription_monthly"

        // Creates the service and delivers one start command with flags 0 and start id 1.
        val service = Robolectric.buildService(PaymentStateCheckerService::class.java).create().startCommand(0, 1).get()
        idleUntil { backend.paidUsers.isNotEmpty() }

        assertEquals(setOf(1001L), backend.paidUsers)
        // getPurchasedSubscriptions is a suspend function, so runBlocking waits for its result;
        // the list must contain just the prepared purchase.
        assertEquals(listOf(purchase), runBlocking { service.getPurchasedSubscriptions() }!!.purchasesList)
    }
}
