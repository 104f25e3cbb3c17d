/*
 * Hosts the add-place flow. An injected presenter owns the zone under construction (tmpZone) and
 * the zone-type adapter. Child steps shown in fragmentContainer reach this fragment as their
 * parent and write position, address, type and name into tmpZone through the ZoneInteractor
 * callbacks. The address step comes first, locationSuccess swaps in the description step on the
 * back stack, and descriptionSuccess asks the presenter to create the zone. successFinish then
 * publishes the created zone as the "ZONE_RESULT" fragment result and pops navigation back to
 * placesFragment.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.updatePadding
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar

import javax.inject.Inject

import ru.jaltatec.app.R
import ru.jaltatec.app.core.doOnApplyWindowInsets
import ru.jaltatec.app.core.nonConfigurationInstance
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.di.components.AddPlaceScreenComponent
import ru.jaltatec.app.core.di.components.DaggerAddPlaceScreenComponent
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.databinding.FragmentAddPlaceBinding
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.presenter.AddPlacePresenter

class AddPlaceFragment : CoreFragment(R.layout.fragment_add_place), AddPlaceView, ZoneInteractor, ZoneTypeProvider {

    override val name = "AddPlaceScreen"

    @Inject lateinit var presenter: AddPlacePresenter

    private var viewBinding: FragmentAddPlaceBinding? = null

    /**
     * The factory lambda yields null when the fragment has no context, and then onCreate injects
     * nothing.
     */
    private val componentDelegate = nonConfigurationInstance {
        context?.applicationContext?.let {
            DaggerAddPlaceScreenComponent.factory().create(it)
        }
    }

    private fun getComponent(): AddPlaceScreenComponent? {
        return componentDelegate.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens in onCreate so that presenter is set before onViewCreated attaches it
        // and reads childLocationInfo.
        getComponent()?.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentAddPlaceBinding.bind(view)
        // The presenter is attached with the fragment's lifecycle, not the view's lifecycle.
        presenter.onAttachView(this, lifecycle)
        // Arguments must hold a ChildLocationInfo under this key; the cast throws if it is
        // missing. Read once: a view made again keeps the position chosen in the retained presenter.
        if (presenter.childLocationInfo == null) presenter.handleIntent(
            arguments?.getSerializable("ChildLocationInfo") as ChildLocationInfo
        )
        initViews()
    }

    override fun displayProgress(visibility: Boolean) {
        viewBinding?.progressBar?.setVisibility(visibility)
    }

    fun initViews() {
        // The address step is shown first; locationSuccess swaps in the description step. A view
        // made again keeps the step restored with it.
        if (childFragmentManager.findFragmentById(R.id.fragmentContainer) == null) childFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, AddAddressFragment())
            .commitAllowingStateLoss()

        viewBinding?.run {
            // The bottom padding becomes the padding passed in plus the system window's bottom
            // inset, so content clears the bottom system bar. The toolbar below gets the same
            // treatment with the top inset.
            addPlaceFragmentRoot.doOnApplyWindowInsets { view, insets, padding ->
                view.updatePadding(bottom = padding.bottom + insets.systemWindowInsetBottom)
            }
            addPlaceToolbar.doOnApplyWindowInsets { view, insets, padding ->
                view.updatePadding(top = padding.top + insets.systemWindowInsetTop)
            }
        }

        initToolbar(viewBinding?.addPlaceToolbar)
    }

    private fun initToolbar(toolbar: Toolbar?) {
        toolbar?.apply {
            setTitle(getString(R.string.new_place))
            setNavigationIcon(R.drawable.ic_arrow_back_wild_gray)
            setNavigationOnClickListener { activity?.onBackPressed() }

            // Give the toolbar's generated child views stable ids
            this.children.forEach {
                // Only children without an id are given one: an ImageButton becomes
                // toolbarBackButton and a TextView becomes toolbarTitle, and every other view is
                // left alone.
                if (it.id == View.NO_ID) {
                    when (it) {
                        is ImageButton -> it.id = R.id.toolbarBackButton
                        is TextView -> it.id = R.id.toolbarTitle
                    }
                }
            }
        }
    }

    override fun getZone(): Zone? {
        return presenter.tmpZone
    }

    /**
     * Returns the hosting activity as the context, which is null once the fragment is detached.
     */
    override fun getContext(): Context? = activity

    override fun showError(throwable: Throwable) {
        val message = throwable.message ?: getString(R.string.unknown_error)

        viewBinding?.run {
            addPlaceFragmentRoot?.let {
                Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun positionChanged(latLng: LatLng) {
        presenter.tmpZone.run {
            // A new position clears the old address, so a stale address never sits with new
            // coordinates until addressChanged sets it again.
            address = ""
            latitude = latLng.latitude
            longitude = latLng.longitude
        }
    }

    override fun addressChanged(address: String?) {
        presenter.tmpZone.address = address
    }

    override fun zoneTypeChanged(zone: Zone) {
        // Only zoneType is copied from the selected item; the other fields of tmpZone are kept.
        presenter.tmpZone.zoneType = zone.zoneType
    }

    override fun nameChanged(s: CharSequence?) {
        // A null text is stored as an empty string, so name is never set to null here.
        presenter.tmpZone.name = s?.toString() ?: ""
    }

    /**
     * An unchecked cast, needed so the presenter's adapter can be handed to a RecyclerView as a
     * plain adapter.
     */
    override fun getZoneTypeAdapter() = presenter.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    override fun locationSuccess() {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter, R.anim.exit,
                R.anim.pop_enter, R.anim.pop_exit
            )
            .replace(R.id.fragmentContainer, AddDescriptionFragment()).apply {
                // The back-stack entry lets back navigation return from the description step to
                // the address step. The custom pop animations apply on that return.
                addToBackStack("")
            }.commitAllowingStateLoss()
    }

    override fun descriptionSuccess() {
        // Sends the zone as assembled by the child steps' callbacks; no checks are done here
        // beyond the name-length check in the description step.
        presenter.createZone(presenter.tmpZone)
    }

    override fun successFinish(zone: Zone) {
        setFragmentResult("ZONE_RESULT", bundleOf("Zone" to zone))
        // inclusive is false, so placesFragment stays on the stack and becomes the current
        // destination, where it can read the "Zone" entry of the result.
        findNavController().popBackStack(R.id.placesFragment, false)
    }

    override fun onDestroyView() {
        viewBinding = null
        super.onDestroyView()
    }
}
