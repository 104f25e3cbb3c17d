/*
 * Robolectric tests that drive the Ashyq flow against a fake backend started for each test. The
 * open helper signs in and stores the session in Storage, then starts AshyqActivity from its open
 * helper. The tests then poll the fragment in containerAshyq until the expected screen appears. A
 * user without a SNILS gets the SNILS form, saving one leads to the status screen, and a scanned
 * QR code on the status screen leads to the pass with its countdown. The controller is assigned
 * only in open and is torn down in tearDown, so every test has to go through open.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq

import android.Manifest
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.Backend
import com.google.android.gms.vision.CameraSource
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.jaltatec.app.R
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.login.RemoteLoginRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqPassFragment
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqSnilsFragment
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqStatusFragment

@RunWith(RobolectricTestRunner::class)
class AshyqActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no backend state carries over between
     * tests.
     */
    private lateinit var backend: Backend
    private lateinit var controller: ActivityController<AshyqActivity>

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        // Walks the activity through the rest of its lifecycle in order, so its timers and
        // requests stop before the backend goes away.
        controller.pause().stop().destroy()
        backend.stop()
    }

    /** Signs in as the user and opens the screens as the feed widget would, by AshyqActivity.open. */
    private fun open(login: String, password: String): AshyqActivity {
        // Blocks on the sign-in request, so the token and login are already in Storage before any
        // screen is built.
        Storage.setLoginData(RemoteLoginRepository().getUserToken(login, password).blockingGet(), login)
        // AshyqActivity.open needs a caller to start from; Robolectric records that start instead
        // of running it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AshyqActivity.open(host)
        // Builds the real activity from the intent the host recorded, so it gets exactly the
        // extras that open put in.
        controller = Robolectric.buildActivity(AshyqActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        return controller.get()
    }

    /**
     * Null until the activity has added its first fragment to the container.
     */
    private fun shown(): Fragment? = controller.get().supportFragmentManager.findFragmentById(R.id.containerAshyq)

    /**
     * Throws if no fragment is shown yet, so callers wait for the right screen first.
     */
    private fun text(id: Int) = shown()!!.requireView().findViewById<TextView>(id).text.toString()

    private fun openSnilsScreen(): AshyqActivity {
        val activity = open("parent", "parent123")
        idleUntil { shown() is AshyqSnilsFragment }
        return activity
    }

    private fun saveSnils(snils: String) {
        val view = shown()!!.requireView()
        view.findViewById<TextView>(R.id.snilsEditText).text = snils
        view.findViewById<View>(R.id.saveSnilsButton).performClick()
    }

    /**
     * Reads the "m:ss" countdown as seconds, e.g. "4:55" gives 4 * 60 + 55 = 295.
     */
    private fun secondsLeft() = text(R.id.timeValueText).split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    @Test
    fun userWithoutSnilsIsAskedForIt() {
        openSnilsScreen()

        assertEquals(AshyqSnilsFragment::class.java, shown()!!.javaClass)
    }

    @Test
    fun emptySnilsIsRefusedBeforeAnyRequest() {
        val activity = openSnilsScreen()

        // Whitespace only, which the form treats as empty.
        saveSnils("  ")

        assertEquals(activity.getString(R.string.enter_snils), shown()!!.requireView().findViewById<TextView>(R.id.snilsEditText).error)
        // Reading the SNILS back from the backend checks that nothing was saved, not just that the
        // field shows an error.
        assertNull(DnevnikApp.appComponent.dnevnikApi().getSnils(Storage.getAccessToken()).blockingGet().snils)
    }

    @Test
    fun savedSnilsLeadsToTheStatusWithItsColourAndText() {
        val activity = openSnilsScreen()

        saveSnils("12345678964")
        idleUntil { shown() is AshyqStatusFragment && text(R.id.statusValueText).isNotEmpty() }

        assertEquals(activity.getString(R.string.status_green), text(R.id.statusValueText))
        val background = shown()!!.requireView().findViewById<View>(R.id.backgroundView).background as ColorDrawable
        assertEquals(activity.getColor(R.color.dk_grass), background.color)
    }

    @Test
    fun scannedCodeOpensItsPassWithTheCountdownRunningAcrossRecreation() {
        val activity = open("pupil", "pupil123")
        // Granted before the QR button is clicked, so the scanner can open the camera at once.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        idleUntil { shown() is AshyqStatusFragment && text(R.id.statusValueText).isNotEmpty() }
        shown()!!.requireView().findViewById<View>(R.id.qrButton).performClick()

        // the system creates the camera's surface, then a code is held in front of the camera
        val holder = shadowOf(shown()!!.requireView().findViewById<android.view.SurfaceView>(R.id.cameraSurface)).fakeSurfaceHolder
        // Robolectric never creates surfaces, so the test calls the holder's callbacks itself to
        // start the camera.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertEquals(1, CameraSource.showCode("https://pass.example/place/1002"))
        idleUntil { shown() is AshyqPassFragment && text(R.id.binValue).isNotEmpty() }

        assertEquals("050840005678", text(R.id.binValue))
        assertEquals(activity.getString(R.string.status_green), text(R.id.statusValueText))
        // A window of a few seconds below five minutes allows for time spent idling since the pass
        // opened.
        assertTrue(secondsLeft() in 295..300)
        // Moves the main looper's clock on by a minute, so the next reading should be about 60
        // seconds lower.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(secondsLeft() in 235..240)

        // after recreation the pass stays, counting down to the same end
        val endTime = (shown() as AshyqPassFragment).timerEndTime
        controller.recreate()
        idleUntil { shown() is AshyqPassFragment && text(R.id.binValue).isNotEmpty() }
        // The same end time after recreation means the fragment restores its deadline rather than
        // starting a new countdown.
        assertEquals(endTime, (shown() as AshyqPassFragment).timerEndTime)
        assertTrue(secondsLeft() in 290..300)
    }
}
