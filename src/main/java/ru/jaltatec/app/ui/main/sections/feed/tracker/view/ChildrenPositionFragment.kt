/*
 * Shows the selected child's position, zones and location history on a Google map, with a
 * horizontal history list in a bottom sheet. The presenter drives it by calling the
 * ChildrenPositionView methods. The fragment answers with map drawing, dialogs and navigation, and
 * sends taps back to the presenter. MapView lifecycle calls are forwarded by hand, and googleMap
 * stays null until onMapReady, so map calls made before then are skipped. The history list
 * switches between an hourly and a daily mode. Each mode swaps the adapter, layout manager, snap
 * helper, scroll listener and decorations on the same RecyclerView.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.annotation.MainThread
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.children
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.common.AdRequest

import java.util.ArrayList

import javax.inject.Inject

import kotlin.math.abs

import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.core.doOnApplyWindowInsets
import ru.jaltatec.app.core.nonConfigurationInstance
import ru.jaltatec.app.core.openUrl
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.toPx
import ru.jaltatec.app.core.di.components.ChildrenPositionScreenComponent
import ru.jaltatec.app.core.di.components.DaggerChildrenPositionScreenComponent
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.FullScreenBanner
import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo
import ru.jaltatec.app.core.networking.models.Location
import ru.jaltatec.app.core.networking.models.LocationState
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.core.utils.BatteryStateImageFactory
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.DimenUtils
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.utils.ZoneImageFactory
import ru.jaltatec.app.databinding.FragmentChildrenPositionBinding
import ru.jaltatec.app.ui.main.sections.feed.tracker.presenter.ChildrenPositionPresenter
import ru.jaltatec.app.ui.main.sections.feed.tracker.view.adapter.CenterZoomLinearLayoutManager
import ru.jaltatec.app.ui.main.sections.feed.tracker.view.adapter.LocationLinearLayoutManager
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.CustomStickyHeaderDecoration
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedAdapter
import ru.jaltatec.app.ui.payments.view.PayBannerFragment

/**
 * Passive view for ChildrenPositionPresenter, which is attached in onViewCreated with the fragment
 * lifecycle. It also listens for app bar collapse offsets and for taps on feed items in the
 * children list.
 */
class ChildrenPositionFragment : CoreFragment(R.layout.fragment_children_position), OnMapReadyCallback,
    ChildrenPositionView, AppBarLayout.OnOffsetChangedListener, FeedItemClickListener {

    override val name: String = "ChildrenPositionScreen"

    /**
     * Set by component.inject in onCreate. onViewCreated and initViews depend on it already being
     * set, because initViews calls presenter.getHourlyAdapter through attachHourlyAdapter.
     */
    @Inject
    lateinit var presenter: ChildrenPositionPresenter

    /**
     * The MapView keeps its own state in a nested bundle stored under this key inside the
     * fragment's saved state. onSaveInstanceState writes it and onViewCreated reads it back.
     */
    private val bundleKey = "mapViewBundleKey"
    /**
     * Cleared in onDestroyView. Every view access goes through ?., so presenter callbacks that
     * arrive after that do nothing.
     */
    private var viewBinding: FragmentChildrenPositionBinding? = null
    /**
     * Assigned in onMapReady. Until then, every addMarker, addCircle and camera call on it is
     * skipped.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Makes the first camera move to the child zoom to 13. It turns false only when that animation
     * finishes. If the animation is cancelled, the next move zooms again.
     */
    var firstMapShowing = true
    private var locationHistoryPolyline: Polyline? = null
    /**
     * The single avatar-pin marker for the child. When it is null, showChildLocation loads the
     * avatar and adds a new marker. When it is set, the existing marker is only moved.
     */
    var childMarker: Marker? = null
    /**
     * Subtracted from half the screen width to get the list's side padding, so the first and last
     * items can reach the middle of the screen.
     */
    private val halfSize = 24
    /**
     * Markers from the last history drawing, kept so that showLocationHistoryOnMap can remove them
     * before drawing again.
     */
    private val historyMarkers = arrayListOf<Marker>()

    /**
     * Only one snap helper is attached at a time: the linear helper in hourly mode and the pager
     * helper in daily mode. SnapHelper throws IllegalStateException if the RecyclerView already
     * has a fling listener, so the other helper is always detached first.
     */
    private val linearSnapHelper = LinearSnapHelper()
    private val pagerSnapHelper = PagerSnapHelper()

    /**
     * The presenter is attached before initViews because initViews already asks the presenter for
     * the hourly adapter. The MapView gets the nested bundle saved by onSaveInstanceState, or null
     * on a fresh start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentChildrenPositionBinding.bind(view)
        presenter.onAttachView(this, lifecycle)

        var mapViewBundle: Bundle? = null
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(bundleKey)
        }

        viewBinding?.map?.onCreate(mapViewBundle)
        viewBinding?.map?.getMapAsync(this)
        initViews()

        presenter.checkFullScreenBannerShownTrigger(FullScreenBanner.ShownTrigger.ChildrenPositionScreen)
    }

    /**
     * Children list adapter. Item taps come back through feedItemClick, because the fragment is
     * passed as the click listener.
     */
    private val childrenAdapter = FeedAdapter(false, this)

    /**
     * Injection happens here, before any view callback can reach the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component?.inject(this)
    }

    /**
     * Reuses the nested map bundle if one is already present, otherwise creates and stores a new
     * one. The MapView then writes its state into it, and onViewCreated reads that state back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        var mapViewBundle = outState.getBundle(bundleKey)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(bundleKey, mapViewBundle)
        }
        viewBinding?.map?.onSaveInstanceState(mapViewBundle)
    }

    /**
     * Besides resuming the MapView, asks the presenter to recheck the payment state each time the
     * screen becomes visible again.
     */
    override fun onResume() {
        super.onResume()
        viewBinding?.map?.onResume()
        presenter.checkPaymentStateChanged()
    }

    override fun onStart() {
        super.onStart()
        viewBinding?.map?.onStart()
    }

    /**
     * Wires the toolbar, bottom sheet and map buttons, and starts the history list in hourly mode.
     * Each click handler runs its action and then logs the tapped view.
     */
    private fun initViews() {
        viewBinding?.apply {

            personRecyclerView.adapter = childrenAdapter
            attachHourlyAdapter()
            map.getMapAsync(this@ChildrenPositionFragment)

            bottomSh.bottomSheet.setOnClickListener {
                expandBottomView()
                Log.logViewAction(this@ChildrenPositionFragment, it)
            }

            decImageView.setOnClickListener {
                decreaseMap()
                Log.logViewAction(this@ChildrenPositionFragment, it)
            }
            incImageView.setOnClickListener {
                increaseMap()
                Log.logViewAction(this@ChildrenPositionFragment, it)
            }
            myPositionImageView.setOnClickListener {
                presenter.moveToMe()
                Log.logViewAction(this@ChildrenPositionFragment, it)
            }
            addImageView.setOnClickListener {
                presenter.showPersonPlaces()
                Log.logViewAction(this@ChildrenPositionFragment, it)
            }
            openPersonImageView.setOnClickListener {
                // The button that re-expands the app bar only appears once the bar is almost fully
                // collapsed (see onOffsetChanged).
                appBar.setExpanded(true, true)
                Log.logViewAction(this@ChildrenPositionFragment, it)
            }
            bottomSh.infoIcon.setOnClickListener {
                presenter.showLinkCode()
                Log.logViewAction(this@ChildrenPositionFragment, it)
            }
            appBar.addOnOffsetChangedListener(this@ChildrenPositionFragment)
            setHasOptionsMenu(true)
            bottomSh.changeLayoutButton.setOnClickListener {
                presenter.changeHistoryDisplayMode()
                Log.logViewAction(this@ChildrenPositionFragment, it)
            }
            // Adds the bottom system-window inset to the sheet's bottom padding so its content is
            // not covered by the navigation bar. The toolbar below gets the same treatment for the
            // top inset.
            bottomSh.bottomSheet.doOnApplyWindowInsets { v, insets, padding ->
                v.updatePadding(bottom = padding.bottom + insets.systemWindowInsetBottom)
            }
            childrenPositionToolbar.doOnApplyWindowInsets { v, insets, padding ->
                v.updatePadding(top = padding.top + insets.systemWindowInsetTop)
            }
            initToolbar(childrenPositionToolbar)
            bannerView.adUnitId = "YOUR_AD_UNIT_ID"
            // Flexible banner size of 320 by 50. The ad itself only loads when the presenter calls
            // initBanner with hideBanner false.
            bannerView.setAdSize(AdSize.flexibleSize(320, 50))
        }
    }

    /**
     * Decided by the presenter: either shows the banner and starts a fresh ad request, or hides it
     * with GONE so it takes no space.
     */
    override fun initBanner(hideBanner: Boolean) {
        viewBinding?.let {
            if (!hideBanner) {
                it.bannerView.visibility = View.VISIBLE
                val adRequest = AdRequest.Builder().build()
                it.bannerView.loadAd(adRequest)
            } else {
                it.bannerView.visibility = View.GONE
            }
        }
    }

    /**
     * Inflates the refresh menu, sets the title and back navigation, then gives ids to the
     * toolbar's generated children. Refresh asks the presenter to reload child info and logs the
     * action by hand, because a menu item has no view to pass to logViewAction.
     */
    private fun initToolbar(toolbar: Toolbar) {
        toolbar.apply {
            inflateMenu(R.menu.children_positon_menu)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.refresh -> {
                        presenter.requestChildInfo()
                        context?.let { context ->
                            Log.logViewActionManual(this::class.java, context, "Button", "refreshData")
                        }
                        true
                    }

                    else -> false
                }
            }
            title = getString(R.string.where_children_is)
            setNavigationIcon(R.drawable.ic_arrow_back_wild_gray)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // The back ImageButton and title TextView that Toolbar creates have no id. Only children
        // still at View.NO_ID get toolbarBackButton or toolbarTitle, so ids that are already set
        // are kept.
        toolbar.children.forEach {
            if (it.id == View.NO_ID) {
                if (it is ImageButton) {
                    it.id = R.id.toolbarBackButton
                } else if (it is TextView) {
                    it.id = R.id.toolbarTitle
                }
            }
        }
    }

    /**
     * Shows openPersonImageView only in the last part of the collapse. Example: height 550 gives a
     * threshold of (550 / 1.1).toInt() = 500, so the button is visible while abs(offset) is
     * between 500 and 550 and hidden otherwise.
     */
    override fun onOffsetChanged(appbar: AppBarLayout, verticalOffset: Int) {
        val appbarHeight = appbar.height
        viewBinding?.openPersonImageView?.visibility =
            if ((appbarHeight / 1.1).toInt() <= abs(verticalOffset) && abs(verticalOffset) <= appbarHeight) View.VISIBLE
            else View.GONE
    }

    override fun showFullScreenBanner(fullScreenBannerInfo: FullScreenBannerInfo) {
        findNavController().navigate(MainNavigationGraphDirections.actionGlobalFullScreenBanner(fullScreenBannerInfo))
    }

    /**
     * Replaces whatever is in R.id.container with a PayBannerFragment that is given the presenter.
     * commitAllowingStateLoss keeps this from throwing when it is called after state was saved, at
     * the cost of losing the transaction if the state is restored.
     */
    override fun displayPayBanner() {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(
                R.id.container,
                PayBannerFragment(presenter),
                "PayBannerFragment"
            )
            .commitAllowingStateLoss()
    }

    override fun getContext(): Context? {
        return super.getContext()
    }

    /**
     * Shows or hides the app bar with the children list, together with the button that re-expands
     * it.
     */
    override fun displaySelectPersonPanel(visibility: Boolean) {
        viewBinding?.let {
            it.appBar.setVisibility(visibility)
            it.openPersonImageView.setVisibility(visibility)
        }
    }

    override fun showChildrenInfo(items: List<ChildLocationInfo>) {
        childrenAdapter.submitList(items)
    }

    /**
     * Switches the history list to hourly mode. It swaps the snap helpers, puts a single
     * date-label scroll listener in place, sets the hourly adapter and a reversed horizontal
     * layout manager, adds sticky headers, and pads the list. triggerScroll at the end fires
     * onScrolled so the label is filled right away.
     */
    @SuppressLint("SetTextI18n")
    @MainThread
    override fun attachHourlyAdapter() {
        viewBinding?.bottomSh?.let {
            // The running scroll is stopped before the adapter and layout manager are swapped
            // underneath it.
            it.locationsRecyclerView.stopScroll()
            it.listBackground.visibility = View.VISIBLE
            it.stateTextView.text = ""
            it.changeLayoutButton.text = getString(R.string.show_by_days)
            // The pager helper is detached before the linear one is attached, so the attach does
            // not throw because a fling listener is already set.
            pagerSnapHelper.attachToRecyclerView(null)
            linearSnapHelper.attachToRecyclerView(it.locationsRecyclerView)
            // Clearing first keeps the listeners from piling up when the mode is switched back and
            // forth.
            it.locationsRecyclerView.clearOnScrollListeners()
            it.locationsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Finds the first descendant with id stickyRecyclerView and takes its adapter
                    // position plus one. The hourly adapter's header id for that position is
                    // passed as the timestamp and shown in stateTextView.
                    it.stateTextView.text = DateFormat.dateFromTimestamp(
                        presenter.getHourlyAdapter()?.getHeaderId(it.locationsRecyclerView.getChildAdapterPosition(it.locationsRecyclerView.findViewById(R.id.stickyRecyclerView)).plus(1)),
                        DateFormat.HUMAN_FORMAT_7
                    )
                }
            })
            it.locationsRecyclerView.adapter = presenter.getHourlyAdapter()
            // The third argument, reverseLayout true, puts position 0 at the right end, so the
            // list starts from the right.
            it.locationsRecyclerView.layoutManager =
                context?.let { context -> CenterZoomLinearLayoutManager(context, RecyclerView.HORIZONTAL, true) }
            // The sticky header decoration is added for hourly mode only. attachDailyAdapter
            // removes every decoration and scroll listener again.
            val headersDecor = CustomStickyHeaderDecoration(it.locationsRecyclerView.adapter as StickyRecyclerHeadersAdapter<*>)
            it.locationsRecyclerView.addItemDecoration(headersDecor)
            // Asks the new decoration to rebuild its headers from the adapter that was just set.
            headersDecor.invalidateHeaders()

            // Example: on a 1080 px wide screen the padding is 540 - 24 = 516 px on each side.
            // That lets the first and last items scroll to the centre.
            val padding = (DimenUtils.getScreenWidth() / 2) - halfSize
            it.locationsRecyclerView.setPadding(
                padding,
                it.locationsRecyclerView.paddingTop,
                padding,
                it.locationsRecyclerView.paddingBottom
            )
            triggerScroll()
        }
    }

    /**
     * Switches the history list to daily mode. It sets the labels, hides state1 and the list
     * background, sets a reversed LocationLinearLayoutManager with the same side padding, moves
     * snapping to the pager helper, strips the hourly decorations, and sets the daily adapter.
     */
    override fun attachDailyAdapter() {
        viewBinding?.bottomSh?.let {
            it.changeLayoutButton.text = getString(R.string.show_by_hours)
            it.stateTextView.text = getString(R.string.by_days)
            it.stateTextView.visibility = View.VISIBLE
            it.state1.visibility = View.GONE
            it.listBackground.visibility = View.GONE
            val padding = (DimenUtils.getScreenWidth() / 2) - halfSize

            val layoutManager = context?.let { context -> LocationLinearLayoutManager(context, RecyclerView.HORIZONTAL, true) }

            it.locationsRecyclerView.stopScroll()
            it.locationsRecyclerView.layoutManager = layoutManager
            it.locationsRecyclerView.setPadding(
                padding,
                it.locationsRecyclerView.paddingTop,
                padding,
                it.locationsRecyclerView.paddingBottom
            )
            // The hourly date-updating listener is removed, so scrolling the days keeps their label.
            it.locationsRecyclerView.clearOnScrollListeners()
            // The linear helper's fling listener must be removed before the pager helper attaches.
            // Detaching the pager helper too makes the attach below a fresh one even if daily mode
            // was already active.
            linearSnapHelper.attachToRecyclerView(null)
            pagerSnapHelper.attachToRecyclerView(null)
            pagerSnapHelper.attachToRecyclerView(it.locationsRecyclerView)
            // Each removal shifts the remaining decorations down, so always remove the first one
            repeat(it.locationsRecyclerView.itemDecorationCount) { _ ->
                it.locationsRecyclerView.removeItemDecorationAt(0)
            }
            // The adapter is set only after the sticky header decorations are gone, so no hourly
            // headers are drawn over the daily items.
            it.locationsRecyclerView.adapter = presenter.getDailyAdapter()
            triggerScroll()
        }
    }

    /**
     * Explanation dialog used by the state1 taps in showState. OK just closes it, and the details
     * button opens the help link from resources.
     */
    override fun showAlertDialog(text: String) {
        context?.let {
            MaterialAlertDialogBuilder(it)
                .setMessage(text)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .setNegativeButton(R.string.details) { _, _ ->
                    activity?.openUrl(getString(R.string.help_link))
                }
                .setCancelable(true)
                .show()
        }
    }

    /**
     * Linked children get name, battery and zones in the sheet. Unlinked ones get their zones
     * drawn and are then sent to the linking screen.
     */
    override fun displayPersonInfo(childLocationInfo: ChildLocationInfo, locationHistoryDisplayMode: ChildrenPositionPresenter.DisplayHistoryMode) {
        if (childLocationInfo.isLinked()) {
            displayLinkedPersonInfo(childLocationInfo)
        } else {
            displayLinkInstruction(childLocationInfo)
        }
    }

    /**
     * Zones are drawn even when the navigation is skipped. Navigation happens only when personInfo
     * is present, and it passes the child's code as an extra argument.
     */
    override fun displayLinkInstruction(childLocationInfo: ChildLocationInfo?) {
        displayUserZones(childLocationInfo?.zones)
        childLocationInfo?.personInfo?.let {
            findNavController().navigate(ChildrenPositionFragmentDirections.actionChildrenPositionFragmentToLinkChildFragment(it).setCode(childLocationInfo.code))
        }
    }

    /**
     * Logs the tapped view if there is one. Only ChildLocationInfo items are forwarded to the
     * presenter as a person selection.
     */
    override fun feedItemClick(feedItem: FeedItem?, view: View?, pos: Int?) {
        view?.let { Log.logViewAction(this, it) }
        if (feedItem is ChildLocationInfo) {
            presenter.onPersonSelected(feedItem)
        }
    }

    private fun displayLinkedPersonInfo(childLocationInfo: ChildLocationInfo) {
        displayUserZones(childLocationInfo.zones)
        // The battery indicator is updated only when the child's context reports a charge level.
        childLocationInfo.context?.chargeLevel?.let(::displayBatteryState)
        viewBinding?.bottomSh?.let {
            it.infoIcon.visibility = View.VISIBLE
            it.nameTextView.text = childLocationInfo.personInfo?.firstName
        }
    }

    /**
     * For each zone with both coordinates, draws a translucent 200 m circle and, when the zone has
     * a type, a centred type icon. It then moves the camera at zoom 13 to the zone with the lowest
     * id among those with coordinates; a null id counts as 0. Example: ids 7, 3 (no coordinates)
     * and 5 give zone 5. With no such zone, or a null list, the camera goes to
     * Zone.DEFAULT_LOCATION.
     */
    private fun displayUserZones(zones: List<Zone>?) {
        context?.let {
            zones?.forEach { zone ->
                if (zone.latitude != null && zone.longitude != null) {
                    val latlng = LatLng(zone.latitude ?: 0.0, zone.longitude ?: 0.0)
                    // CircleOptions.radius is in metres, and strokeWidth 0 leaves only the fill.
                    googleMap?.addCircle(
                        CircleOptions()
                            .center(latlng)
                            .fillColor(
                                ContextCompat.getColor(
                                    it,
                                    R.color.dk_bw_background_transparent_20
                                )
                            )
                            .strokeWidth(0f)
                            .radius(200.0)
                    )

                    zone.zoneType?.let { zoneType ->
                        val size = 32.toPx()
                        val zoneImageResId = ZoneImageFactory.getZoneImageRes(zoneType)
                        // The icon is scaled to a square of 32.toPx() on each side, without
                        // filtering.
                        val zoneBitmap = Bitmap.createScaledBitmap(
                            (context?.let { context -> ContextCompat.getDrawable(context, zoneImageResId) })!!.toBitmap(),
                            size,
                            size, false
                        )
                        // Anchor 0.5, 0.5 centres the icon on the zone's point instead of standing
                        // it on the point like a pin.
                        googleMap?.addMarker(
                            MarkerOptions()
                                .position(latlng)
                                .icon(BitmapDescriptorFactory.fromBitmap(zoneBitmap))
                                .anchor(0.5f, 0.5f)
                        )
                    }
                }
            }
        }

        // The !! on the next line relies on hasCoordinates having filtered out zones without
        // latitude or longitude.
        val centralZone = zones?.filter { zone: Zone -> zone.hasCoordinates() }
            ?.minByOrNull { zone: Zone -> zone.id ?: 0L }

        val center: LatLng = if (centralZone == null) Zone.DEFAULT_LOCATION else LatLng(centralZone.latitude!!, centralZone.longitude!!)
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13f))
    }

    /**
     * Picks a colour by level: 0..10 is red, 11..20 is dusty orange, and everything else is green.
     * For example, 15 gives orange and 57 gives green. The icon for the level is tinted with that
     * colour and shown to the right of the percentage text.
     */
    private fun displayBatteryState(chargeLevel: Int) {
        viewBinding?.let {
            // Returning here when detached keeps the requireContext calls below from throwing.
            context ?: return
            val levelColor = when (chargeLevel) {
                in 0..10 -> {
                    R.color.dk_default_red
                }
                in 11..20 -> {
                    R.color.dk_dusty_orange
                }
                else -> {
                    R.color.dk_default_green
                }
            }
            val color = ContextCompat.getColor(requireContext(), levelColor)
            val iconRes = BatteryStateImageFactory.getImageRes(chargeLevel)
            val drawable = ContextCompat.getDrawable(requireContext(), iconRes)
            // Since fromDegrees and toDegrees are both 90, the rotation is always 90 degrees
            // whatever the level. The level of 15 therefore only has to be non-zero.
            val iconDrawable = RotateDrawable().apply {
                toDegrees = 90f
                fromDegrees = 90f
                this.drawable = drawable
                level = 15
                setTint(color)
            }
            it.bottomSh.chargeTextView.text = "$chargeLevel%".replace("null", "?")
            it.bottomSh.chargeTextView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                iconDrawable,
                null
            )
            it.bottomSh.chargeTextView.setTextColor(color)
        }
    }

    /**
     * Runs each time a getMapAsync request completes. It stores the map, applies the raw style,
     * and installs a bubble for markers that have a title. Markers without a title return null
     * from both adapter methods, which leaves the default info window in place.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        this.googleMap?.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                requireContext(), R.raw.map_style
            )
        )
        this.googleMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View? {
                // Only history points get a title in this fragment, so the zone markers and the
                // child pin never use the bubble.
                if (marker.title.isNullOrEmpty()) return null
                val v = context?.let { LayoutInflater.from(it).inflate(R.layout.item_map_bubble, null) }
                val titleTextView = v?.findViewById<TextView>(R.id.titleTextView)
                titleTextView?.text = marker.title
                return v
            }

            override fun getInfoContents(marker: Marker): View? = null

        })
    }

    override fun collapseBottomView() {
        val behavior = getBottomSheetBehavior()
        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun expandBottomView() {
        val behavior = getBottomSheetBehavior()
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Returns null once the binding is gone. BottomSheetBehavior.from throws
     * IllegalArgumentException if the sheet has no BottomSheetBehavior in its CoordinatorLayout
     * params.
     */
    private fun getBottomSheetBehavior(): BottomSheetBehavior<ConstraintLayout>? {
        if (viewBinding?.bottomSh == null || viewBinding?.bottomSh?.bottomSheet == null)
            return null
        return BottomSheetBehavior.from(viewBinding?.bottomSh?.bottomSheet!!)
    }

    /**
     * Errors are only printed; nothing is shown to the user.
     */
    override fun showError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun displayProgress(visibility: Boolean) {
        viewBinding?.progress?.apply {
            setVisibility(visibility)
        }
    }

    override fun addToLocationHistory(locations: ArrayList<Location>) {
    }

    override fun displayHistoryLoadingProgress(status: Boolean) {
        viewBinding?.bottomSh?.apply {
            loadHistoryProgress.setVisibility(status)
        }
    }

    /**
     * The delayed transition animates the label's visibility change within the bottom sheet.
     */
    override fun displayEmptyHistoryLabel(visibility: Boolean) {
        viewBinding?.bottomSh?.apply {
            TransitionManager.beginDelayedTransition(bottomSheet)
            emptyHistoryTextView.setVisibility(visibility)
        }
    }

    /**
     * A one-pixel smooth scroll makes the RecyclerView dispatch onScrolled. That is how the hourly
     * listener fills stateTextView right after a mode switch.
     */
    override fun triggerScroll() {
        viewBinding?.bottomSh?.apply {
            locationsRecyclerView.smoothScrollBy(-1, 1)
        }
    }

    /**
     * Exceptions from the scroll request are printed and otherwise ignored.
     */
    override fun scrollToPosition(position: Int) {
        try {
            viewBinding?.bottomSh?.apply {
                locationsRecyclerView?.smoothScrollToPosition(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes every marker, circle and polyline from the map. childMarker is reset so the next
     * showChildLocation adds a new avatar pin instead of moving a removed one.
     */
    override fun clearMap() {
        googleMap?.clear()
        childMarker = null
    }

    /**
     * Zooms out by half a level from the current zoom, and increaseMap zooms in by the same step.
     */
    private fun decreaseMap() {
        googleMap?.let {
            it.animateCamera(CameraUpdateFactory.zoomTo(it.cameraPosition.zoom - 0.5f))
        }
    }

    private fun increaseMap() {
        googleMap?.let {
            it.animateCamera(CameraUpdateFactory.zoomTo(it.cameraPosition.zoom + 0.5f))
        }
    }

    /**
     * Pans to the given location and keeps the current zoom.
     */
    override fun moveToMyPosition(lastLocation: Location) {
        googleMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lastLocation.latitude, lastLocation.longitude)))
    }

    /**
     * Shows the child's link code in a simple dialog with only an OK button.
     */
    override fun showChildCode(code: String) {
        context?.let {
            val dialogBuilder = MaterialAlertDialogBuilder(it)
            dialogBuilder.setTitle(R.string.code)
            dialogBuilder.setMessage(code)
            dialogBuilder.setPositiveButton(android.R.string.ok) { _, _ -> }
            dialogBuilder.create()
            dialogBuilder.show()
        }
    }

    /**
     * Does nothing without a location or without child context data. Example: on the first call
     * with moveCamera true, it animates to the point at zoom 13. Later calls pan without changing
     * the zoom.
     */
    override fun showChildLocation(childLocationInfo: ChildLocationInfo, location: Location?, moveCamera: Boolean) {
        if (location == null || childLocationInfo.context == null) return
        val latLng = LatLng(location.latitude, location.longitude)
        val zoom = if (firstMapShowing) 13f else null
        if (moveCamera) {
            googleMap?.animateCamera(zoom?.let { CameraUpdateFactory.newLatLngZoom(latLng, it) }
                ?: CameraUpdateFactory.newLatLng(latLng),
                object : GoogleMap.CancelableCallback {
                    override fun onFinish() {
                        firstMapShowing = false
                    }

                    override fun onCancel() {}
                })
        }
        // Until the avatar load finishes, childMarker stays null. Calls made in between start
        // further loads, and each finished load replaces the marker that came before it.
        if (childMarker == null) {
            addChildMarker(latLng, childLocationInfo)
        } else {
            moveChildMarker(latLng)
        }
    }

    /**
     * Removes only the child pin; zones and history remain on the map.
     */
    override fun clearChildLocation() {
        childMarker?.remove()
        childMarker = null
    }

    @SuppressLint("SetTextI18n")
    override fun showState(childLocationInfo: ChildLocationInfo) {
        viewBinding?.bottomSh?.apply {
            when (childLocationInfo.locationState) {
                LocationState.NO_INFO_YET -> {
                    stateVisibility(true, false)
                    stateTextView.text = getString(R.string.no_info_yet)
                }
                LocationState.KID_TRACKER_VALUE_EXP -> {
                    val time = DateFormat.dateFromTimestamp(childLocationInfo.lastLocation?.timestamp, "HH:mm")
                    stateVisibility(true, false)
                    stateTextView.text = getString(R.string.last_update_at_s, time)
                }
                LocationState.PHONE_NOT_CONFIGURED -> {
                    state1.setOnClickListener {
                        showAlertDialog(getString(R.string.phone_not_configured_descr))
                    }
                    stateVisibility(false, true)
                    state1.text = getString(R.string.phone_not_configured)
                }
                LocationState.LONG_TIME_OFFLINE -> {
                    state1.setOnClickListener {
                        showAlertDialog(getString(R.string.long_time_able_online_descr))
                    }
                    stateVisibility(false, true)
                    state1.text = getString(R.string.long_time_able_online, "")
                }
                LocationState.USER_NOT_LINKED -> {
                    stateVisibility(true, false)
                    stateTextView.text = getString(R.string.find_out_where_s_are_now, childLocationInfo.personInfo?.firstName)
                }
                LocationState.IN_ZONE -> {
                    val time = DateFormat.dateFromTimestamp(childLocationInfo.lastLocation?.timestamp, "HH:mm")
                    val name = childLocationInfo.currentZone()?.name
                    stateVisibility(true, false)
                    // In a zone, the label reads as the zone name followed by the time. A missing
                    // zone name shows as the text null.
                    stateTextView.text = "$name, $time"
                }
                LocationState.IN_POINT -> {
                    stateVisibility(true, false)
                    stateTextView.text = getString(
                        R.string.in_this_point_at,
                        DateFormat.dateFromTimestamp(childLocationInfo.lastLocation?.timestamp, "HH:mm")
                    )
                }
                else -> {}
            }
        }
    }

    private fun moveChildMarker(latLng: LatLng) {
        childMarker?.let {
            it.position = latLng
        }
    }

    /**
     * Loads the avatar through Glide and, when it is ready, adds the pin built by
     * combineAvatarAndPin. Anchor 0.5, 1 puts the pin's bottom centre on the location. zIndex 0.1
     * draws it above zone and history markers, which keep the default zIndex 0.
     */
    private fun addChildMarker(latLng: LatLng, childLocationInfo: ChildLocationInfo) {
        context ?: return
        val target = object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val descriptor = combineAvatarAndPin(resource, requireContext())
                // A marker added by an earlier load is replaced, not left on the map.
                childMarker?.remove()
                childMarker = googleMap?.addMarker(
                    MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 1f)
                        .icon(descriptor)
                        .zIndex(0.1f)
                )
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }

        }
        loadAvatar(requireContext(), target, childLocationInfo)
    }

    /**
     * Loads the avatar URL cropped to a 150 by 150 circle. If that load fails, it loads a letter
     * avatar with the person's initials on a transparent background, using the same options.
     * Glide.with(this) ties both requests to the fragment's lifecycle.
     */
    private fun loadAvatar(context: Context, target: CustomTarget<Drawable>, childLocationInfo: ChildLocationInfo) {
        val color = ContextCompat.getColor(context, android.R.color.transparent)
        val letterAvatar = LetterAvatar.createAvatar(
            context, childLocationInfo.personInfo?.initials ?: "", backgroundColor = color
        )
        val requestOptions = RequestOptions()
            .override(150, 150)
            .circleCrop()
        Glide.with(this).load(childLocationInfo.personInfo?.avatarUrl)
            .apply(requestOptions)
            .error(Glide.with(this).load(letterAvatar).apply(requestOptions)).into(target)
    }

    /**
     * The hidden label uses INVISIBLE rather than GONE, so the sheet keeps its layout when the
     * state changes.
     */
    private fun stateVisibility(stateTextVisible: Boolean, state1Visible: Boolean) {
        viewBinding?.bottomSh?.apply {
            stateTextView.setVisibility(stateTextVisible, View.INVISIBLE)
            state1.setVisibility(state1Visible, View.INVISIBLE)
        }
    }

    /**
     * Removes the previous polyline and history markers before drawing the new list. When asked to
     * move, it centres on the first element of the list and only if the list is not empty.
     */
    override fun showLocationHistoryOnMap(locations: List<Location>, moveToLastLocation: Boolean, paid: Boolean) {
        locationHistoryPolyline?.remove()
        historyMarkers.forEach { it.remove() }
        historyMarkers.clear()
        drawLinesAndPoints(locations, paid)

        if (moveToLastLocation && locations.isNotEmpty()) {
            val firstLocation = locations.first()
            googleMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(firstLocation.latitude, firstLocation.longitude)))
        }
    }

    /**
     * Adds one marker per location in list order and connects all of them with a single blue
     * polyline, 6 px wide. When not paid, points from index 3 on use the combined_zone_19
     * background and an alpha of (5 - index) * 0.6: index 4 gives 0.6 and index 5 gives 0. Points
     * from index 3 on are drawn at 24 instead of 18, whether paid or not.
     */
    private fun drawLinesAndPoints(locations: List<Location>, paid: Boolean) {
        val polyLineOptions = PolylineOptions().width(6f)
        context?.let {
            polyLineOptions.color(ContextCompat.getColor(it, R.color.dk_default_blue))
        }
        locations.forEachIndexed { index, location ->
            val zoneBackgroundRes = if (!paid && index >= 3) R.drawable.combined_zone_19 else ZoneImageFactory.getZoneBackgroundRes(
                location.zone?.zoneType ?: ""
            )
            val alpha = if (!paid && index >= 3) (5 - index) * 0.6f else 1f
            val size = if (index >= 3) 24.toPx() else 18.toPx()
            val bitmapDrawable = context?.let { context -> ContextCompat.getDrawable(context, zoneBackgroundRes) }!!
            // Each marker title is the point's timestamp in the format stored in the
            // HUMAN_FORMAT_8 string resource. The info window adapter shows that title in a
            // bubble.
            val placeTitleFormat = getString(R.string.HUMAN_FORMAT_8)
            val zoneBitmap = Bitmap.createScaledBitmap(bitmapDrawable.toBitmap(), size, size, false)
            val marker: Marker? = googleMap?.addMarker(
                MarkerOptions()
                    .position(LatLng(location.latitude, location.longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(zoneBitmap))
                    .title(DateFormat.dateFromTimestamp(location.timestamp, placeTitleFormat))
                    .alpha(alpha)
                    .anchor(0.5f, 0.5f)
            )
            marker?.let {
                historyMarkers.add(marker)
            }
            polyLineOptions.add(LatLng(location.latitude, location.longitude))
        }
        // The polyline is added once, after every point has been appended to the options.
        locationHistoryPolyline = googleMap?.addPolyline(polyLineOptions)
    }

    override fun showPlaces(childLocationInfo: ChildLocationInfo) {
        findNavController().navigate(ChildrenPositionFragmentDirections.actionChildrenPositionFragmentToPlacesFragment(childLocationInfo))
    }

    /**
     * Scales the oval pin to the avatar's width and shrinks the avatar to 70 percent. It then
     * insets the avatar into the pin's upper part and flattens both layers into one marker icon.
     * Example: a 150 wide avatar and a 100 by 130 oval give ratio 1.5 and a 150 by 195 pin, with a
     * 105 by 105 avatar. Padding is 22, and the insets are 22, 19, 22 and 90 - 22 + 3 = 71, which
     * adds up to 19 + 105 + 71 = 195.
     */
    private fun combineAvatarAndPin(resource: Drawable, context: Context): BitmapDescriptor? {
        val drawable = ContextCompat.getDrawable(context, R.drawable.oval)
        // Scale the pin so that it is as wide as the avatar
        val ratio = resource.intrinsicWidth / drawable!!.intrinsicWidth.toDouble()
        val bitmapDrawable = BitmapDrawable(
            resources, Bitmap.createScaledBitmap(
                drawable.toBitmap(),
                (drawable.intrinsicWidth * ratio).toInt(),
                (drawable.intrinsicHeight * ratio).toInt(),
                true
            )
        )
        val avatarDrawable = BitmapDrawable(
            resources, Bitmap.createScaledBitmap(
                (resource as BitmapDrawable).bitmap,
                (resource.intrinsicWidth * 0.7).toInt(),
                (resource.intrinsicHeight * 0.7).toInt(),
                true
            )
        )
        val finalDrawable = LayerDrawable(arrayOf(bitmapDrawable, avatarDrawable))
        // Places the reduced avatar inside the upper round part of the pin
        val padding = (bitmapDrawable.intrinsicWidth - avatarDrawable.intrinsicWidth) / 2
        finalDrawable.setLayerInset(
            1,
            padding,
            padding - 3,
            padding,
            (bitmapDrawable.intrinsicHeight - avatarDrawable.intrinsicHeight) / 2 * 2 - padding + 3
        )

        // Returns null if drawing the combined drawable into a bitmap throws.
        var descriptor: BitmapDescriptor? = null
        try {
            val bitmap = drawableToBitmap(finalDrawable)
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        } catch (e: Exception) {
        }

        return descriptor
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. Bitmap.createBitmap
     * throws IllegalArgumentException when either size is zero or negative.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    override fun onStop() {
        super.onStop()
        viewBinding?.map?.onStop()
    }

    override fun onPause() {
        super.onPause()
        viewBinding?.map?.onPause()
    }

    /**
     * The map is cleared and the MapView destroyed before the binding is dropped. Presenter calls
     * after this find a null binding and do nothing.
     */
    override fun onDestroyView() {
        googleMap?.clear()
        viewBinding?.map?.onDestroy()
        viewBinding = null
        super.onDestroyView()
    }

    /**
     * Forwards low-memory signals to the MapView, as it requires.
     */
    override fun onLowMemory() {
        viewBinding?.map?.onLowMemory()
        super.onLowMemory()
    }

    /**
     * Built from the application context rather than the activity, and only when a context is
     * available. Otherwise it stays null and no injection happens.
     */
    private val component: ChildrenPositionScreenComponent? by nonConfigurationInstance {
        context?.applicationContext?.let { DaggerChildrenPositionScreenComponent.factory().create(it) }
    }
    private val requestChildInfoHandler = Handler(Looper.getMainLooper())

    override fun onDestroy() {
        requestChildInfoHandler.removeCallbacksAndMessages("")
        super.onDestroy()
    }

}
