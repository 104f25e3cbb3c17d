/*
 * Shows one child's places in a MapView and a list. onViewCreated binds the view, attaches the
 * presenter and picks the child, preferring the repository's copy over the argument. onMapReady
 * then lets the presenter draw through showUserZones and moveToLocation. New places come back by
 * fragment result or by activity result, and both paths reach presenter.addZone. The MapView
 * lifecycle is forwarded by hand.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.toPx
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.utils.ZoneImageFactory
import ru.jaltatec.app.databinding.FragmentPlacesBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.presenter.PlacesPresenter
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.adapter.ZoneAdapter
import ru.jaltatec.app.ui.payments.view.PayBannerFragment

/**
 * A child's places on a map and in a list, where they are deleted; "add" opens the add-place wizard, whose new place
 * comes back as the fragment result "ZONE_RESULT" (or, under PlacesActivity, as AddPlaceActivity's result).
 */
class PlacesFragment : CoreFragment(R.layout.fragment_places), PlacesView, OnMapReadyCallback {
    override val name: String = "PlacesScreen"

    /**
     * Built on first use, so one presenter serves this fragment instance across recreations of its
     * view.
     */
    val presenter: PlacesPresenter by lazy {
        DnevnikApp.appComponent.run {
            PlacesPresenter(placesRepository(), retryManager(), settingsRepository(), subscriptionStateProvider())
        }
    }

    /** The child whose places are shown: the argument "ChildLocationInfo", or set by PlacesActivity. */
    var childInfo: ChildLocationInfo? = null

    /**
     * Set in onViewCreated and cleared in onDestroyView; view calls made outside that window do
     * nothing.
     */
    private var viewBinding: FragmentPlacesBinding? = null
    private var googleMap: GoogleMap? = null
    /**
     * A delete tap in the list goes straight to the presenter.
     */
    private val zoneAdapter = ZoneAdapter { presenter.removeZone(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered once per fragment instance. A result without a Zone under "Zone" is ignored
        // by the safe cast.
        setFragmentResultListener("ZONE_RESULT") { _, result -> (result.getSerializable("Zone") as? Zone)?.let(presenter::addZone) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentPlacesBinding.bind(view)
        viewBinding = binding
        // The presenter is attached before displayChildInfo below, so it already has a view to
        // draw into.
        presenter.onAttachView(this, viewLifecycleOwner.lifecycle)
        // MapView must get onCreate with the saved state before getMapAsync.
        binding.map.onCreate(savedInstanceState)
        // The map arrives later, in onMapReady; until then canDisplayZonesAndLocations is false.
        binding.map.getMapAsync(this)
        binding.placesRecyclerView.adapter = zoneAdapter
        binding.addPlaceButton.setOnClickListener {
            presenter.addPlace()
            Log.logViewAction(this, it)
        }
        binding.placesToolbar.setNavigationIcon(R.drawable.ic_arrow_back_wild_gray)
        binding.placesToolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // the places as last changed here, when the view comes back from the wizard
        (presenter.repository.childInfo ?: arguments?.getSerializable("ChildLocationInfo") as? ChildLocationInfo)?.let {
            // The child is kept on the fragment and handed to the presenter.
            childInfo = it
            presenter.displayChildInfo(it)
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // From here on the presenter can draw zones on the map.
        presenter.onMapReady()
    }

    override fun setTitle(title: String) {
        viewBinding?.placesToolbar?.title = title
    }

    override fun showUserZones(zones: List<Zone>?) {
        // Without a map or a context nothing is drawn.
        val map = googleMap ?: return
        val context = context ?: return
        // Clearing first keeps a redraw from stacking duplicate circles and markers.
        map.clear()
        zones?.forEach { zone ->
            val latLng = LatLng(zone.latitude ?: 0.0, zone.longitude ?: 0.0)
            // Every place gets the same fixed 200-metre circle.
            map.addCircle(
                CircleOptions().center(latLng).radius(200.0).strokeWidth(0f)
                    .fillColor(ContextCompat.getColor(context, R.color.dk_bw_background_transparent_20))
            )
            // A null type is looked up as "". The !! throws if no drawable is found.
            val icon = ContextCompat.getDrawable(context, ZoneImageFactory.getZoneImageRes(zone.zoneType ?: ""))!!
            // The marker icon is a 32dp square bitmap, centred on the point by the 0.5 anchor.
            map.addMarker(
                MarkerOptions().position(latLng).title(zone.name).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon.toBitmap(32.toPx(), 32.toPx())))
            )
        }
    }

    override fun showUserZoneList(zones: List<Zone>) {
        zoneAdapter.submitList(zones)
    }

    override fun moveToLocation(latLng: LatLng) {
        // The camera jumps without animation to zoom level 13.
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f))
    }

    override fun addPlace(childLocationInfo: ChildLocationInfo) {
        // Under PlacesActivity the activity-based wizard opens; otherwise the nav graph action
        // opens with the child under "ChildLocationInfo".
        if (activity is PlacesActivity) {
            AddPlaceActivity.open(this, childLocationInfo)
        } else {
            findNavController().navigate(R.id.action_placesFragment_to_addPlaceFragment, bundleOf("ChildLocationInfo" to childLocationInfo))
        }
    }

    @Deprecated("The old wizard activity answers with an activity result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the add-place request code is used.
        if (requestCode == AddPlaceActivity.ADD_PLACE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("Zone") as? Zone)?.let(presenter::addZone)
        }
    }

    override fun showPlaceLimitDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.place_limit)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun displayPayBanner() {
        // Replaces whatever is in R.id.container. commitAllowingStateLoss keeps the commit from
        // throwing after the state is saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.container, PayBannerFragment(presenter), "PayBannerFragment")
            .commitAllowingStateLoss()
    }

    /**
     * True only between onMapReady and onDestroyView.
     */
    override fun canDisplayZonesAndLocations(): Boolean = googleMap != null && viewBinding != null

    override fun showError(throwable: Throwable) {
        viewBinding?.root?.let {
            // Falls back to the unknown error text when the throwable has no message.
            Snackbar.make(it, throwable.message ?: getString(R.string.unknown_error), Snackbar.LENGTH_LONG).show()
        }
    }

    override fun displayProgress(visibility: Boolean) {
        viewBinding?.progressBar?.setVisibility(visibility)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // MapView keeps its own state in the same Bundle.
        viewBinding?.map?.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // The map's lifecycle follows the fragment's.
        viewBinding?.map?.onResume()
    }

    override fun onPause() {
        // The map pauses before the fragment does.
        viewBinding?.map?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed and the references are dropped, so later presenter calls find no
        // view.
        viewBinding?.map?.onDestroy()
        viewBinding = null
        googleMap = null
        super.onDestroyView()
    }
}
