/*
 * Collects the name and type of a new zone as one step inside a host, which is the parent fragment
 * or else the activity, and which must implement ZoneInteractor, AddPlaceView and
 * ZoneTypeProvider. It shows the host's zone address and forwards each edit of the name field to
 * nameChanged. A horizontal, center-snapping list of zone types reports the item that comes to
 * rest in the middle through zoneTypeChanged. The complete button accepts a name of 1 to 30
 * characters and calls descriptionSuccess on the host; any other length shows a snackbar warning
 * instead.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.utils.DimenUtils
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.FragmentTunePlaceBinding
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.adapter.ZoneTypeLayoutInteractor
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.adapter.ZoneTypeViewHolder

class AddDescriptionFragment : CoreFragment(R.layout.fragment_tune_place) {

    override val name = "PlaceDescriptionScreen"

    private var viewBinding: FragmentTunePlaceBinding? = null

    private val halfSize = 18

    /**
     * Set in onAttach, which runs before onViewCreated, so initViews can already read the zone
     * address through it.
     */
    var zoneInteractor: ZoneInteractor? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentTunePlaceBinding.bind(view)
        initViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment (or else the activity) must implement ZoneInteractor; the cast throws otherwise.
        zoneInteractor = ((parentFragment ?: activity) as ZoneInteractor)
    }

    /**
     * Runs only after the binding is set in onViewCreated. The value of the run block is
     * discarded.
     */
    private fun initViews() = viewBinding?.run {
        setHasOptionsMenu(true)

        address.text = zoneInteractor?.getZone()?.address

        initRecyclerView()

        nameTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                zoneInteractor?.nameChanged(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        completeButton.setOnClickListener {
            // A name of 0 characters or of 31 or more is rejected. For example, 30 characters
            // passes and 31 shows the warning.
            if (nameTextView.text.isNullOrEmpty() || nameTextView.text.length > 30) {
                showNameLengthWarning()
            } else {
                ((this@AddDescriptionFragment.parentFragment ?: activity) as AddPlaceView).descriptionSuccess()
            }
            // Logged after either branch, so every tap is recorded whether the name is accepted or
            // not.
            Log.logViewAction(this@AddDescriptionFragment, it)
        }
    }


    private fun showNameLengthWarning() {
        showError(Throwable(getString(R.string.place_name_length_error)))
    }

    /**
     * Falls back to the unknown_error text when the throwable carries no message. No snackbar
     * appears if the root view is absent from the binding or the view is already destroyed.
     */
    private fun showError(throwable: Throwable) {
        val message = throwable.message ?: getString(R.string.unknown_error)

        viewBinding?.run {
            tunePlaceFragmentRoot?.let {
                Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }


    private fun initRecyclerView() {
        viewBinding?.run {
            palceImageRecyclerView?.run {
                // Pads both sides by half the screen width minus halfSize. For example, on a 1080
                // px wide screen the padding is 540 - 18 = 522 px, which lets the first and last
                // items reach the center.
                val horizontalWidth = DimenUtils.screenWidth / 2 - halfSize
                setPadding(
                    horizontalWidth, paddingTop,
                    horizontalWidth, paddingBottom
                )
                // After a fling the snap helper scrolls the nearest item to the center, and that
                // ends in SCROLL_STATE_IDLE.
                LinearSnapHelper().attachToRecyclerView(this)
                // The adapter is supplied by the host rather than created here, so the zone-type
                // data is not owned by this fragment.
                this.adapter = ((this@AddDescriptionFragment.parentFragment ?: activity) as ZoneTypeProvider).getZoneTypeAdapter()

                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        when (newState) {
                            RecyclerView.SCROLL_STATE_DRAGGING -> {}
                            // Only the idle state reports a selection, so a type is chosen once
                            // scrolling has fully stopped. Dragging and settling do nothing, and
                            // any other state throws.
                            RecyclerView.SCROLL_STATE_IDLE -> findCentralItem(recyclerView)
                            RecyclerView.SCROLL_STATE_SETTLING -> {}
                            else -> throw Throwable("Unknown Scroll State")
                        }
                    }
                })

                triggerScroll()
            }
        }
    }

    /**
     * Reports nothing unless the layout manager implements ZoneTypeLayoutInteractor and returns a
     * central child whose holder is a ZoneTypeViewHolder with a non-null zone.
     */
    private fun findCentralItem(recyclerView: RecyclerView) {
        (recyclerView.layoutManager as? ZoneTypeLayoutInteractor)?.getCentralItem()?.let {
            recyclerView.getChildViewHolder(it)
        }?.let {
            if (it is ZoneTypeViewHolder) {
                it.getZone()?.let { zone ->
                    zoneInteractor?.zoneTypeChanged(zone)
                }
            }
        }
    }

    // Nudges the list so the snap helper settles on an item and reports the initial zone type
    private fun triggerScroll() {
        viewBinding?.palceImageRecyclerView?.post {
            // Posted so it runs after the list has been laid out. The binding is read again inside
            // the post, so the scroll is skipped if the view was destroyed in between.
            viewBinding?.palceImageRecyclerView?.smoothScrollBy(-22, 0)
        }
    }

    override fun onDestroyView() {
        // Cleared before super so that late callbacks, such as the posted scroll or a snackbar,
        // find no binding and do nothing.
        viewBinding = null
        super.onDestroyView()
    }
}
