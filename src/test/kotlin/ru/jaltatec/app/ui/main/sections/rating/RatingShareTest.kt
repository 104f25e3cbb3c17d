/*
 * Tests the older rating screen end to end. Each test signs in as the pupil against a backend
 * started for it and selects person 2101 in group 301. It then puts a RatingDetailsFragment into a
 * bare AppCompatActivity and waits for the list's first row, the header with the title and share
 * buttons. The tests tap those buttons and read what leaves the app: the chooser intent, the VK
 * dialog, the sign-in started for a result and the toast after it. The last two tests call the
 * presenter and the API directly, for token renewal and for the two forms of the average mark.
 */
package ru.jaltatec.app.ui.main.sections.rating

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import ru.jaltatec.app.R
import ru.jaltatec.app.core.account.AccountUtils
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.login.RemoteLoginRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.rating.helpers.RankingPlaceMapper
import ru.jaltatec.app.ui.main.sections.rating.helpers.RatingShareHelper
import ru.jaltatec.app.ui.main.sections.rating.view.RatingDetailsFragment
import ru.jaltatec.app.ui.main.sections.rating.view.VkShareDialogFragment

/** Sharing a ranking place from the pupil's places by subject (the older rating screen). */
@RunWith(RobolectricTestRunner::class)
class RatingShareTest {
    private lateinit var backend: Backend
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var fragment: RatingDetailsFragment
    /**
     * A getter rather than a stored value, so after controller.recreate() it returns the new
     * activity, not the destroyed one.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        backend = startBackend()
        // The token is fetched with blockingGet and stored before the fragment exists, so the
        // screen's first request is already signed in.
        Storage.setLoginData(RemoteLoginRepository().getUserToken("pupil", "pupil123").blockingGet(), "pupil")
        DnevnikApp.dnevnikAppComponent.settingsRepository()
            .setSelectedPerson(ContextPerson(2101, group = ContextPerson.Group(301)))
        controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // Set before setup runs onCreate, so the AppCompat views inflate with this theme.
        activity.setTheme(R.style.AppTheme)
        controller.setup()
        fragment = RatingDetailsFragment()
        // commitNow creates the fragment's view at once, so requireView works right after; the
        // rows still arrive later, which the wait below covers.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleUntil { header() != null }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        backend.stop()
    }

    /**
     * Child 0 of the rating list is the header; it is null until the adapter has bound its first
     * row.
     */
    private fun header(): View? = fragment.requireView().findViewById<RecyclerView>(R.id.ratingRecyclerView).getChildAt(0)

    private fun click(id: Int) = header()!!.findViewById<View>(id).performClick()

    /** The sign-in the share started ends as when the user goes back from it, handed on as the host activity does. */
    private fun cancelSignIn() {
        // Sharing with no account on the device starts a sign-in for a result; this takes that
        // intent so its request code can be handed back.
        val signIn = shadowOf(activity).nextStartedActivityForResult
        // handleActivityResult returns true only when it recognises the request code;
        // RESULT_CANCELED with no data means the user backed out.
        assertTrue(RatingShareHelper.handleActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, null, activity))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun systemShareSendsTheRatingText() {
        assertEquals("1 место по предмету «Алгебра»", header()!!.findViewById<TextView>(R.id.titleText).text.toString())

        click(R.id.shareButton)

        // Robolectric does not start the chooser, so its intent is read from the activity's
        // started intents.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT: the text goes in EXTRA_SUBJECT and
        // the image link in EXTRA_TEXT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(
            "Мои места в рейтинге класса:\n1 место по предмету «Алгебра».\n" +
                "\uD83D\uDD25 \uD83C\uDFC5 \uD83C\uDFC6 \uD83C\uDF89#звездакласса_дневникру",
            send.getStringExtra(Intent.EXTRA_SUBJECT),
        )
        // The link is built on the base URL of this test's backend.
        assertEquals(backend.baseUrl() + "rating/images/1", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun vkShareWithoutAccountKeepsTheEditedTextAndEndsCancelled() {
        click(R.id.shareVkButton)
        // The dialog is a child fragment under this tag and appears only after the looper runs.
        idleUntil { fragment.childFragmentManager.findFragmentByTag("VkShareDialogFragment") != null }
        val dialog = (fragment.childFragmentManager.findFragmentByTag("VkShareDialogFragment") as VkShareDialogFragment).requireView()
        dialog.findViewById<EditText>(R.id.text).setText("Я первый по математике!")

        dialog.findViewById<View>(R.id.sendButton).performClick()

        // This is checked before the sign-in is cancelled, and the static wrapper must already
        // hold the user's edited text.
        assertEquals("Я первый по математике!", RatingShareHelper.lastPostedRankingPlacesWrapper!!.getShareText(activity))
        cancelSignIn()
        assertEquals("Публикация отменена", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vkDialogOpenWhenTheScreenTurnsClosesWithoutItsData() {
        click(R.id.shareVkButton)
        idleUntil { fragment.childFragmentManager.findFragmentByTag("VkShareDialogFragment") != null }

        // recreate rebuilds the activity as a rotation would; the fragment manager restores
        // RatingDetailsFragment, and single() requires exactly one.
        controller.recreate()
        val again = activity.supportFragmentManager.fragments.filterIsInstance<RatingDetailsFragment>().single()
        idleUntil { again.childFragmentManager.findFragmentByTag("VkShareDialogFragment") == null }
        assertEquals(null, again.childFragmentManager.findFragmentByTag("VkShareDialogFragment"))
    }

    @Test
    fun anExpiredTokenIsRenewedAndThePlacesLoad() {
        AccountManager.get(activity).addAccountExplicitly(Account("pupil", AccountUtils.ACCOUNT_TYPE), "pupil123", null)
        val expired = Storage.getAccessToken()
        // Rewrites the backend session behind the stored token; the load must still succeed, and
        // the stored token must change.
        backend.sessions[expired] = Backend.Session(1002, 0)

        fragment.presenter.loadRating()
        // The load counts as finished when the swipe refresh indicator stops.
        idleUntil { !fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing }
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertNotEquals(expired, Storage.getAccessToken())
    }

    @Test
    fun okShareWithoutAccountEndsCancelled() {
        click(R.id.shareOkButton)

        cancelSignIn()
        assertEquals("Публикация отменена", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun averageMarkReadsAsTheOldObjectAndTheNewString() {
        // A blocking call straight to the API, so the raw answer's fields can be checked without
        // the screen.
        val answer = DnevnikApp.dnevnikAppComponent.dnevnikApi().getRating(2101L, 301L).blockingGet()

        val math = answer.rankingPlaces!!.first()
        assertEquals(4.67, math.averageMark.averageMark!!, 0.0)
        assertEquals("0;1;601;4.67", RankingPlaceMapper.map(math, answer.rankingPlaces!!))
        val pupil = answer.rating!!.rankingPlaces!!.single { it.isContextUser }
        assertEquals("4.11", pupil.averageMark.toString())
        assertEquals(4.11, pupil.averageMark.toDouble(), 0.0)
        assertEquals(4.11, pupil.averageMark.averageMark!!, 0.0)
    }
}
