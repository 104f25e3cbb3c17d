/*
 * Lets the user pick a place by panning a map: when the camera settles, the centre point goes to
 * the ZoneInteractor host, a 200-metre circle is drawn there and the address under it is looked up
 * and shown. The host fragment or activity supplies the starting position and receives position
 * and address updates, while the further button hands control back to it as an AddPlaceView. Each
 * lifecycle callback is forwarded to the MapView held by the view binding, which is released in
 * onDestroyView.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.transitionseverywhere.ChangeText
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.FragmentAddAddressBinding

class AddAddressFragment: CoreFragment(R.layout.fragment_add_address), OnMapReadyCallback {

    override val name: String
        get() = "AddAddressScreen"

    private var zoneInteractor: ZoneInteractor? = null
    private var viewBinding: FragmentAddAddressBinding? = null
    private var circle: Circle? = null
    private var googleMap: GoogleMap? = null

    /**
     * Created in onCreate only when a context is present; changeAddress relies on it being set.
     */
    private lateinit var coder:Geocoder
    private var addressDisposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a parent fragment (or else the activity) that implements ZoneInteractor, or the cast throws
        // ClassCastException.
        zoneInteractor = (parentFragment ?: activity) as ZoneInteractor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            coder =  Geocoder(it, Locale.getDefault())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentAddAddressBinding.bind(view)
        viewBinding?.map?.onCreate(savedInstanceState)
        initViews()

    }

    override fun onResume() {
        super.onResume()
        viewBinding?.map?.onResume()
    }

    override fun onStart() {
        super.onStart()
        viewBinding?.map?.onStart()
    }

    private fun initViews() {
        setHasOptionsMenu(true)
        viewBinding?.map?.getMapAsync(this)
        viewBinding?.furtherButton?.setOnClickListener {
            ((parentFragment ?: activity) as AddPlaceView).locationSuccess()
            Log.logViewAction(this, it)
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        googleMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(),R.raw.map_style))
        // Any movement removes the circle; the idle listener below redraws it at the new centre,
        // so only one circle is on the map when it rests.
        map.setOnCameraMoveStartedListener {
            map.clear()
        }
        map.setOnCameraIdleListener {
            cameraPositionChanged(map.cameraPosition.target)
        }
        zoneInteractor?.let { interactor ->
            val lat = interactor.zone?.latitude ?: 0.0
            val lng = interactor.zone?.longitude ?: 0.0
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng),13f))
        }
    }

    private fun cameraPositionChanged(position: LatLng) {
        zoneInteractor?.positionChanged(position)
        initMarker(position)
        changeAddress(position)
    }

    private fun initMarker(position: LatLng) {
        // Returns without drawing when detached, since the fill colour needs a context.
        context?:return
        circle = googleMap?.addCircle(
            CircleOptions()
                .center(LatLng(position.latitude, position.longitude))
                .fillColor(ContextCompat.getColor(requireContext(),R.color.dk_bw_background_transparent_20))
                .strokeWidth(0f)
                .radius(200.0)
        )
    }

    private fun changeAddress(position: LatLng) {
        // An older lookup still running is dropped, so its late result cannot replace this one.
        addressDisposable?.dispose()
        // If getFromLocation returns null the Maybe completes empty and handleRes is not called,
        // leaving the old address text; on error the stack trace is printed and the text is also
        // left as it was.
        addressDisposable = Maybe.fromCallable {
            coder.getFromLocation(position.latitude,position.longitude,1)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleRes){
                it.printStackTrace()
            }
    }

    private fun handleRes(addresses: List<Address>) {
        // An empty result gives null, which reaches the interactor as is while the label falls
        // back to the in-progress string.
        val address = addresses.firstOrNull()?.getAddressLine(0)
        zoneInteractor?.addressChanged(address)
        showAddress(address)
    }

    private fun showAddress(address: String?) {
        viewBinding?.addressRoot?.let {
            // The old text fades out before the new one fades in.
            TransitionManager.beginDelayedTransition(it, ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN))
        }
       viewBinding?.address?.text = address ?: getString(R.string.addressInprogress)

    }

    override fun onStop() {
        super.onStop()
        viewBinding?.map?.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewBinding?.map?.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        viewBinding?.map?.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        viewBinding?.map?.onLowMemory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding?.map?.onDestroy()
        // Cleared so map and label calls made after the view is gone do nothing.
        viewBinding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending lookup so its result is not delivered to a destroyed fragment.
        if(addressDisposable?.isDisposed == false){
            addressDisposable?.dispose()
        }
    }
}
