/*
 * Robolectric tests of the child tracker: a map of the children's positions with a history list,
 * each child's places list, and the add-place wizard, plus the older PlacesActivity and
 * AddPlaceActivity. Each test starts the fake backend. openTracker signs in, hosts the main
 * navigation graph in a bare activity, navigates to the tracker and waits until the marker,
 * history and camera are ready. The helpers look up the current destination in the
 * NavHostFragment's child fragment manager and search its views, so they only work once the
 * matching screen is shown. Tests change backend.data and the payment state, then check both the
 * screen and the backend's JSON.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import java.util.Calendar
import java.util.Locale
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
import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.mainGraphHost
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.tracker.view.ChildrenPositionFragment
import ru.jaltatec.app.ui.main.sections.feed.tracker.view.LinkChildFragment
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.AddAddressFragment
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.AddDescriptionFragment
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.AddPlaceActivity
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.AddPlaceFragment
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.PlacesActivity
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.PlacesFragment
import ru.jaltatec.app.ui.payments.view.PayBannerFragment

/** Native graphics: the letter avatars of the children measure their text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class KidTrackerTest {
    private lateinit var backend: Backend
    private lateinit var activity: AppCompatActivity
    private lateinit var host: NavHostFragment
    /**
     * A getter, because host is assigned only when openTracker runs.
     */
    private val navController: NavController get() = host.navController
    /**
     * The app component outlives each test, so state set on it has to be reset in tearDown.
     */
    private val component get() = DnevnikApp.appComponent
    /**
     * The positions the tests expect, compared with exact LatLng equality.
     */
    private val daniyarAtSchool = LatLng(43.23815, 76.94520)
    private val mariyamInThePark = LatLng(43.25100, 76.92800)

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        // pay() and the refusal test set this flag on the shared component; without the reset it
        // would leak into later tests.
        component.subscriptionStateProvider().paymentState = false
        backend.stop()
    }

    private fun pay() {
        // Both sides must agree: the backend accepts places for user 1001, and the client shows
        // the paid screens.
        backend.paidUsers.add(1001)
        component.subscriptionStateProvider().paymentState = true
    }

    /** The tracker opened as the feed's panel opens it. */
    private fun openTracker() {
        signIn("parent", "parent123")
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // the language MainActivity sets (AppCompat needs an activity for it)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("ru"))
        host = mainGraphHost(activity)
        // Waits for the graph's start destination before navigating away from it.
        idleUntil { current() != null }
        navController.navigate(MainNavigationGraphDirections.actionGlobalKidTrackerGraph())
        // A camera latitude of exactly 0.0 means it has not moved to a child yet.
        idleUntil { tracker()?.childMarker != null && historySize() > 0 && map().cameraPosition.target.latitude != 0.0 }
    }

    /** Mariyam's phone, not linked in the data, linked for the tests that follow her on the map. */
    private fun linkMariyam() = backend.data.getAsJsonObject("locations").getAsJsonObject("2102").addProperty("linked", true)

    /** The places of the child shown on the tracker. */
    private fun openPlaces(child: Int = 0) {
        // Linking comes before opening, so selecting that child shows its position and not the
        // link screen.
        if (child > 0) linkMariyam()
        openTracker()
        if (child > 0) select(child)
        view<View>(R.id.addImageView).performClick()
        idleUntil { current() is PlacesFragment && places().isNotEmpty() }
    }

    /** From the places screen, the add-place wizard at its description step, the map moved to a place the geocoder knows. */
    private fun describeNewPlace() {
        view<View>(R.id.addPlaceButton).performClick()
        // The step fragment is added before its view exists, so both have to be waited for.
        idleUntil { step() is AddAddressFragment && step()!!.view != null }
        moveToAKnownAddress(step()!!)
        view<View>(R.id.furtherButton).performClick()
        idleUntil { step() is AddDescriptionFragment && step()!!.view != null }
    }

    /** The address step's map dragged south, to a place the geocoder knows, and its address shown. */
    private fun moveToAKnownAddress(addressStep: Fragment) {
        // Reads the step's private geocoder field by reflection, so its shadow can be given a
        // canned answer.
        val coder = AddAddressFragment::class.java.getDeclaredField("coder").apply { isAccessible = true }.get(addressStep) as Geocoder
        // Any reverse-geocoding lookup on this coder now returns this single address.
        shadowOf(coder).setFromLocation(listOf(Address(Locale("ru")).apply { setAddressLine(0, "ул. Сатпаева, 30") }))
        // A dy of -300 drags the map's content up, which moves the camera south.
        drag(addressStep.requireView().findViewById(R.id.map), 0f, -300f)
        idleUntil { addressStep.requireView().findViewById<TextView>(R.id.address).text == "ул. Сатпаева, 30" }
    }

    /**
     * The last fragment in the host's manager is the destination on top.
     */
    private fun current() = host.childFragmentManager.fragments.lastOrNull()
    private fun tracker() = current() as? ChildrenPositionFragment
    /**
     * The wizard's steps live in its own child manager, so the current step is the last one there.
     */
    private fun step() = (current() as? AddPlaceFragment)?.childFragmentManager?.fragments?.lastOrNull()
    private fun <T : View> view(id: Int): T = current()!!.requireView().findViewById(id)
    private fun sheet(id: Int) = view<View>(R.id.bottomSh).findViewById<TextView>(id).text.toString()
    /**
     * Only the laid-out rows, which is enough for the short lists the tests use.
     */
    private fun items(id: Int) = view<RecyclerView>(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun places() = items(R.id.placesRecyclerView).map { it.findViewById<TextView>(R.id.placeNameTextView).text.toString() }
    private fun historySize() = view<RecyclerView>(R.id.locationsRecyclerView).adapter?.itemCount ?: 0
    /**
     * Null until a snackbar has been shown in the activity.
     */
    private fun snackbar() = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    private fun zones(personId: Int) = backend.data.getAsJsonArray("zones").map { it as JsonObject }
        .filter { it["personId"].asInt == personId }.map { it["name"].asString }

    private fun map(): GoogleMap {
        var map: GoogleMap? = null
        // The map is handed over in a posted callback, so the call returns before map is set.
        view<MapView>(R.id.map).getMapAsync { map = it }
        idleUntil { map != null }
        return map!!
    }

    private fun select(child: Int) {
        items(R.id.personRecyclerView)[child].performClick()
        // Waits for the selected child's history and marker, which load after the click.
        idleUntil { historySize() > 0 && tracker()?.childMarker != null }
    }

    private fun drag(view: View, dx: Float, dy: Float) {
        // All three events share one down time, with the move at 50 ms and the lift at 100 ms, so
        // the views see them as a single gesture.
        val time = SystemClock.uptimeMillis()
        // Starts at (100, 400) and moves by (dx, dy), so a drag of (0, -300) ends at (100, 100).
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100f + dx, 400f + dy, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100f + dx, 400f + dy, 0))
    }

    @Test
    fun trackerShowsBothChildrenAndTheFirstOnesLastPosition() {
        openTracker()

        assertEquals(listOf("Данияр", "Мариям"), items(R.id.personRecyclerView).map { it.findViewById<TextView>(R.id.nameTextView).text })
        assertEquals(daniyarAtSchool, tracker()!!.childMarker!!.position)
        assertEquals(daniyarAtSchool, map().cameraPosition.target)
        assertEquals("Данияр", sheet(R.id.nameTextView))
        // The charge shown is the child's battery level from the backend's location data.
        assertEquals("64%", sheet(R.id.chargeTextView))
    }

    @Test
    fun selectingTheSecondChildMovesTheCameraToIt() {
        linkMariyam()
        openTracker()

        select(1)

        assertEquals(mariyamInThePark, map().cameraPosition.target)
        assertEquals(mariyamInThePark, tracker()!!.childMarker!!.position)
        assertEquals("Мариям", sheet(R.id.nameTextView))
        assertEquals("9%", sheet(R.id.chargeTextView))
    }

    @Test
    fun aChildWithoutALinkedPhoneOpensItsLinkScreenAndBackReturnsToTheMap() {
        openTracker()

        // The second child is not linked in this test, so the click opens the link screen.
        items(R.id.personRecyclerView)[1].performClick()
        idleUntil { current() is LinkChildFragment && current()!!.view != null }
        assertEquals("Мариям Ахметова", view<TextView>(R.id.nameTextView).text)
        assertEquals("Код: 5093-1168", view<TextView>(R.id.codeTextView).text)

        activity.onBackPressed()
        idleUntil { tracker()?.view != null && sheet(R.id.nameTextView) == "Данияр" }
        // Drains the back navigation's remaining posts before checking which destination is shown.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current() is ChildrenPositionFragment)
    }

    @Test
    fun placesScreenListsTheChildsPlaces() {
        openPlaces(child = 1)

        assertEquals(listOf("Школа", "Дом"), places())
        assertEquals("Мариям", view<Toolbar>(R.id.placesToolbar).title)
    }

    @Test
    fun aPlaceNeedsANameOf1To30CharactersAndThenShowsInTheList() {
        pay()
        openPlaces()
        describeNewPlace()
        // the wizard's view made again, as on turning the device, keeps the step and the position
        val wizard = current()!!
        // Detaching and attaching rebuilds the wizard's view, as a device turn would, while
        // keeping the fragment.
        host.childFragmentManager.run { beginTransaction().detach(wizard).commitNow(); beginTransaction().attach(wizard).commitNow() }
        // Fetched after the rebuild, since the earlier view is gone.
        val name = step()!!.requireView().findViewById<EditText>(R.id.nameTextView)

        // An empty name is the first refusal.
        view<View>(R.id.completeButton).performClick()
        idleUntil { snackbar() != null }
        assertEquals("Название места должно быть от 1 до 30 символов", snackbar())
        // 31 characters, one over the limit.
        name.setText("К".repeat(31))
        view<View>(R.id.completeButton).performClick()
        // Checked at once: a refused name must not reach the backend at all.
        assertEquals(listOf("Школа", "Дом"), zones(2101))

        name.setText("Кружок")
        view<View>(R.id.completeButton).performClick()
        // Finishing returns to the places list, which reloads to three places.
        idleUntil { current() is PlacesFragment && places().size == 3 }
        assertEquals(listOf("Школа", "Дом", "Кружок"), places())
        assertEquals(listOf("Школа", "Дом", "Кружок"), zones(2101))
        val created = backend.data.getAsJsonArray("zones").last().asJsonObject
        assertEquals("ул. Сатпаева, 30", created["address"].asString)
        assertTrue(created["latitude"].asDouble < 43.2380) // south of the school, where the map was dragged
    }

    @Test
    fun deletingAPlaceRemovesItForTheChildShown() {
        openPlaces(child = 1)

        // Deletes the second row of the second child.
        items(R.id.placesRecyclerView)[1].findViewById<View>(R.id.deletePlaceImageView).performClick()

        idleUntil { places() == listOf("Школа") }
        assertEquals(listOf("Школа"), zones(2102))
        // The first child's places stay, so a delete touches only the child shown.
        assertEquals(listOf("Школа", "Дом"), zones(2101))
    }

    @Test
    fun unpaidUsersGetThePayBannerOnTheTrackerAndInsteadOfAddingAPlace() {
        openTracker()
        // Unpaid, the tracker's container holds the pay banner.
        assertTrue(tracker()!!.childFragmentManager.findFragmentById(R.id.container) is PayBannerFragment)

        view<View>(R.id.addImageView).performClick()
        idleUntil { current() is PlacesFragment && places().isNotEmpty() }
        view<View>(R.id.addPlaceButton).performClick()
        // The add button adds the banner instead of opening the wizard, so the test waits for the
        // container to fill.
        idleUntil { current()!!.childFragmentManager.findFragmentById(R.id.container) != null }

        assertTrue(current()!!.childFragmentManager.findFragmentById(R.id.container) is PayBannerFragment)
        assertTrue(current() is PlacesFragment)
    }

    @Test
    fun aChildHasAtMostTenPlaces() {
        pay()
        val zones = backend.data.getAsJsonArray("zones")
        // Eight copies of the first zone, with new ids from 6000 to 6007; together with the
        // child's two places this reaches the limit of ten.
        repeat(8) { zones.add(zones[0].asJsonObject.deepCopy().apply { addProperty("id", 6000 + it) }) }
        openPlaces()

        view<View>(R.id.addPlaceButton).performClick()
        // Runs the click's posted work, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Можно добавить не больше 10 мест", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertTrue(current() is PlacesFragment)
    }

    @Test
    fun aPlaceTheBackendRefusesShowsItsReasonAndTheWizardStays() {
        openPlaces()
        // Only the client thinks the user has paid, so the wizard opens but the backend refuses
        // the new place.
        component.subscriptionStateProvider().paymentState = true // the backend does not know of the payment
        describeNewPlace()

        step()!!.requireView().findViewById<EditText>(R.id.nameTextView).setText("Кружок")
        view<View>(R.id.completeButton).performClick()

        idleUntil { snackbar() != null }
        assertEquals("Места доступны по подписке", snackbar())
        // A refused place keeps the wizard open and adds nothing on the backend.
        assertTrue(current() is AddPlaceFragment)
        assertEquals(listOf("Школа", "Дом"), zones(2101))
    }

    @Test
    fun deletingAPlaceAlreadyGoneShowsTheErrorAndKeepsIt() {
        openPlaces()
        // Removed on the backend only; the list still shows it, so the delete request hits a
        // missing place.
        backend.data.getAsJsonArray("zones").remove(1)

        items(R.id.placesRecyclerView)[1].findViewById<View>(R.id.deletePlaceImageView).performClick()

        idleUntil { snackbar() != null }
        assertEquals("Место не найдено", snackbar())
        // The list is unchanged after the failure.
        assertEquals(listOf("Школа", "Дом"), places())
    }

    @Test
    fun historyIsShownByHoursOrByDays() {
        openTracker()
        // The number of distinct calendar days among these minute offsets depends on when the test
        // runs: at 00:30, 20 minutes ago is today and 50 minutes ago is yesterday.
        val days = listOf(20, 50, 95, 1560, 3000).map { minutes ->
            Calendar.getInstance().apply { add(Calendar.MINUTE, -minutes) }.get(Calendar.DAY_OF_YEAR)
        }.distinct().size

        // By hours the history has three entries, whatever the time of day.
        assertEquals(3, historySize())
        assertEquals("Показать по дням", sheet(R.id.changeLayoutButton))

        view<View>(R.id.changeLayoutButton).performClick()
        idleUntil { historySize() == days }
        assertEquals("Показать по часам", sheet(R.id.changeLayoutButton))
        view<RecyclerView>(R.id.locationsRecyclerView).scrollBy(-100, 0)
        assertEquals("По дням", sheet(R.id.stateTextView))

        view<View>(R.id.changeLayoutButton).performClick()
        idleUntil { historySize() == 3 }
        assertEquals("Показать по дням", sheet(R.id.changeLayoutButton))
    }

    @Test
    fun zoomButtonsAndMyPositionMoveTheCamera() {
        openTracker()
        val map = map()
        // the history may move the camera before the first position zooms it
        idleUntil { map.cameraPosition.zoom == 13f }
        // 13 is the zoom the first position sets.
        assertEquals(13f, map.cameraPosition.zoom)

        view<View>(R.id.incImageView).performClick()
        // Each button changes the zoom by 0.5: 13 goes to 13.5, then two steps down give 12.5.
        assertEquals(13.5f, map.cameraPosition.zoom)
        view<View>(R.id.decImageView).performClick()
        view<View>(R.id.decImageView).performClick()
        assertEquals(12.5f, map.cameraPosition.zoom)

        // Moves the camera off the child first, so the next click has to bring it back.
        drag(view(R.id.map), 200f, 200f)
        view<View>(R.id.myPositionImageView).performClick()
        assertEquals(daniyarAtSchool, map.cameraPosition.target)
    }

    @Test
    fun refreshShowsTheChildsNewPosition() {
        openTracker()
        val points = backend.data.getAsJsonObject("locations").getAsJsonObject("2101").getAsJsonArray("points")
        // A new point, one minute old, that the backend returns after the refresh.
        points.add(JsonObject().apply {
            addProperty("lat", 43.2600)
            addProperty("lon", 76.9560)
            addProperty("minutesAgo", 1)
        })

        // Triggers the toolbar's refresh action directly, as a tap on the menu item would.
        view<Toolbar>(R.id.childrenPositionToolbar).menu.performIdentifierAction(R.id.refresh, 0)

        // The history grows from 3 to 4 entries, and the marker moves to the new point.
        idleUntil { tracker()!!.childMarker?.position == LatLng(43.2600, 76.9560) && historySize() == 4 }
        assertEquals(LatLng(43.2600, 76.9560), map().cameraPosition.target)
        assertEquals(4, historySize())
    }

    @Test
    fun theOldPlacesActivityGetsThePlaceTheOldWizardActivityCreates() {
        pay()
        signIn("parent", "parent123")
        // Fetched straight from the API and passed as the extra the old activity reads.
        val child = component.dnevnikApi().getChildrenLocationInfo(1001, component.settingsRepository().accessToken).blockingGet()[0]
        val places = Robolectric.buildActivity(PlacesActivity::class.java, Intent().putExtra("ChildLocationInfo", child)).setup().get()
        val list = places.findViewById<RecyclerView>(R.id.placesRecyclerView)

        places.findViewById<View>(R.id.addPlaceButton).performClick()
        // The wizard is started for a result, and that result is handed back by hand below.
        val started = shadowOf(places).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(AddPlaceActivity::class.java, started.intent).setup()
        var wizard = controller.get()
        idleUntil { wizard.findViewById<View>(R.id.furtherButton) != null }
        // The old wizard hosts its address step in fragmentContainer, not in a navigation host.
        moveToAKnownAddress(wizard.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!)
        wizard.findViewById<View>(R.id.furtherButton).performClick()
        idleUntil { wizard.findViewById<EditText>(R.id.nameTextView) != null }
        // Recreation returns a new activity instance, so wizard is reassigned before its views are
        // used.
        wizard = controller.recreate().get() // turning the device keeps the description step
        shadowOf(Looper.getMainLooper()).idle()
        wizard.findViewById<EditText>(R.id.nameTextView).setText("Кружок")
        wizard.findViewById<View>(R.id.completeButton).performClick()
        // The wizard finishes once the backend accepts the place, and its result is set by then.
        idleUntil { wizard.isFinishing }
        // Robolectric does not pass results between separately built activities, so the wizard's
        // result code and intent are delivered by hand.
        shadowOf(places).receiveResult(started.intent, shadowOf(wizard).resultCode, shadowOf(wizard).resultIntent)

        // The list reloads after the result, from two places to three.
        idleUntil { list.childCount == 3 }
        assertEquals("Кружок", list.getChildAt(2).findViewById<TextView>(R.id.placeNameTextView).text)
        assertEquals(listOf("Школа", "Дом", "Кружок"), zones(2101))
        val created = backend.data.getAsJsonArray("zones").last().asJsonObject
        assertEquals("ул. Сатпаева, 30", created["address"].asString) // the pin and its address outlive the turn
        assertTrue(created["latitude"].asDouble < 43.2380)
    }
}
