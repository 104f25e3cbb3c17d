/*
 * Robolectric tests that sign in against a local test backend and host MenuFragment in a
 * BillingActivity. The backend is started before each test and stopped after it. The open helper
 * stores the sign-in data before the fragment exists, attaches the fragment synchronously and
 * waits until the user's first name is filled in. One test removes the fragment before its delayed
 * spinner work runs and then moves the clock past that work. The other test checks the shown user,
 * the payment screen intent and the support-mail flow through dialogs, a toast and a chooser
 * intent.
 */
package ru.jaltatec.app.ui.main.sections.menu

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.Backend
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.jaltatec.app.R
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.login.RemoteLoginRepository
import ru.jaltatec.app.ui.main.sections.menu.views.MenuFragment
import ru.jaltatec.app.ui.payments.view.PaymentActivity

/** The older menu tab, reached by its own class. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MenuFragmentTest {
    /**
     * A fresh backend per test, so data changed by one test never reaches the next.
     */
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    /** Signed in, the menu in a billing activity, its user shown. */
    private fun open(login: String, password: String): MenuFragment {
        // The token request blocks until the backend answers, and Storage has to hold the token
        // and login before the fragment is created, since the fragment loads its user from them.
        Storage.setLoginData(RemoteLoginRepository().getUserToken(login, password).blockingGet(), login)
        val controller = Robolectric.buildActivity(BillingActivity::class.java)
        // The theme is set on the bare instance because setup() runs onCreate, which inflates
        // views with whatever theme is set at that point.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        // The content view is replaced by an empty container that carries the id the fragment
        // transaction below targets.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.nav_host_container })
        val fragment = MenuFragment()
        // commitNow attaches the fragment synchronously, so requireView works as soon as this call
        // returns.
        activity.supportFragmentManager.beginTransaction().add(R.id.nav_host_container, fragment).commitNow()
        // The name arrives asynchronously from the backend, so the test idles until the text view
        // is no longer empty.
        idleUntil { fragment.requireView().findViewById<TextView>(R.id.userFirstName).text.isNotEmpty() }
        return fragment
    }

    @Test
    fun aTeacherWithoutPersonsSeesTheMenuAndMayLeaveItBeforeItsSpinnerStops() {
        val fragment = open("teacher", "teacher123")
        assertEquals("Ольга Ким", fragment.requireView().findViewById<TextView>(R.id.userFirstName).text.toString())

        // the spinner stops half a second after loading: the menu is left before
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
        // One second of looper time passes the half-second spinner task after the fragment is
        // gone, so the test passes if that late task runs without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun menuShowsTheUserOpensThePaymentScreenAndBuildsTheSupportMail() {
        val fragment = open("parent", "parent123")
        val activity = fragment.requireActivity()
        val view = fragment.requireView()

        assertEquals("Айгуль Сериковна", view.findViewById<TextView>(R.id.userFirstName).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tryPro).visibility)
        assertEquals(activity.getString(R.string.base_version_1), view.findViewById<TextView>(R.id.version).text.toString())
        // the context is stored and a person picked
        assertEquals(2101L, Storage.getSelectedPerson()!!.personId)
        view.findViewById<View>(R.id.tryPro).performClick()
        // nextStartedActivity removes the intent it returns, so each call yields the next started
        // activity.
        val payment = shadowOf(activity).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, payment.component!!.className)
        // The default of 0 means a missing extra fails this check against 1.
        assertEquals(1, payment.getIntExtra(PaymentActivity.CAROUSEL_POSITION_KEY, 0))

        // too short a problem is refused, a longer one goes to a mail app
        view.findViewById<View>(R.id.sendSupport).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog.window!!.decorView).setText("ой")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work posted by the button click, so the refusal toast exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.support_text_too_short), ShadowToast.getTextOfLatestToast())
        view.findViewById<View>(R.id.sendSupport).performClick()
        // The refused text closes the first dialog, so the support button is pressed again and the
        // newest dialog is taken.
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(second.window!!.decorView).setText("Не приходят оценки")
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.contains("Не приходят оценки"))
        assertTrue(body.contains("UserID: 1001"))
    }

    /**
     * Depth-first search for the first EditText. A leaf that is neither an EditText nor a
     * ViewGroup throws on the cast, runCatching turns that into null, and the branch is skipped.
     * firstNotNullOf throws if no child yields an EditText.
     */
    private fun findEdit(group: View): EditText =
        if (group is EditText) group else (0 until (group as android.view.ViewGroup).childCount)
            .firstNotNullOf { runCatching { findEdit(group.getChildAt(it)) }.getOrNull() }
}
