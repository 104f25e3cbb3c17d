/*
 * Shows a status screen. onCreate injects the repository and builds a presenter tied to this
 * fragment and its lifecycle. onViewCreated binds the layout, wires the QR button and calls
 * presenter.getSnils(). Results arrive through the AshyqStatusView callbacks implemented here:
 * showStatus paints the colour, texts and update time, goToSnilsFragment swaps the container, and
 * showError shows a toast. Both screen swaps replace the R.id.containerAshyq container in the
 * fragment manager.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.views

import android.os.Bundle
import android.view.View
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.FragmentAshyqStatusBinding
import ru.jaltatec.app.ui.main.sections.feed.ashyq.presenters.AshyqStatusPresenter
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.esiaauthorizator.setVisibility

class AshyqStatusFragment : CoreFragment(R.layout.fragment_ashyq_status), AshyqStatusView {

    @Inject
    lateinit var repository: AshyqRepository

    override val name: String get() {
        return "AshyqStatusFragment"
    }

    /**
     * Null until onViewCreated binds the layout, so callbacks arriving earlier fall through the
     * ?.apply blocks and change nothing.
     */
    private var viewBinding: FragmentAshyqStatusBinding? = null
    private lateinit var presenter: AshyqStatusPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DnevnikApp.dnevnikAppComponent.inject(this)
        // Built in onCreate so the presenter already exists when onViewCreated calls getSnils.
        presenter = AshyqStatusPresenter(repository).apply { onAttachView(this@AshyqStatusFragment, lifecycle) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentAshyqStatusBinding.bind(view)
        initViews()
        // Runs after the binding is set, so a result can reach the views.
        presenter.getSnils()
        activity?.setTitle(getString(R.string.your_status))
    }

    private fun initViews() {
        viewBinding?.apply {
            qrButton.setOnClickListener { goToQRFragment() }
        }
    }

    override fun showStatus(response: AshyqStatusResponse) {
        viewBinding?.apply {
            contentAshyqStatus.setVisibility(true)
            fragmentProgress.setVisibility(false)
            // Codes 1 to 4 map to red, yellow, green and blue; 3, for example, gives dk_grass with
            // status_green. Any other code leaves the previous colour and texts, yet the content
            // is still shown and the time updated.
            when (response.status) {
                1 -> {
                    backgroundView.setBackgroundResource(R.color.lipstick)
                    statusValueText.text = getString(R.string.status_red)
                    descriptionText.text = getString(R.string.description_status_red)
                }
                2 -> {
                    backgroundView.setBackgroundResource(R.color.dusty_orange)
                    statusValueText.text = getString(R.string.status_yellow)
                    descriptionText.text = getString(R.string.description_status_yellow)
                }
                3 -> {
                    backgroundView.setBackgroundResource(R.color.dk_grass)
                    statusValueText.text = getString(R.string.status_green)
                    descriptionText.text = getString(R.string.description_status_green)
                }
                4 -> {
                    backgroundView.setBackgroundResource(R.color.deep_sky_blue)
                    statusValueText.text = getString(R.string.status_blue)
                    descriptionText.text = getString(R.string.description_status_blue)
                }
            }
            // Shows the device's time at display, as day.month.year hours:minutes on a 24-hour
            // clock, not a time taken from the response.
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm")
            val currentDate = sdf.format(Date())
            timeText.text = getString(R.string.update, currentDate)
            // Inside apply, this is the binding, so the class logged is the binding class, not the
            // fragment.
            context?.let { Log.logAshyqStatus(it, this::class.java, "") }
        }
    }

    override fun goToSnilsFragment() {
        fragmentManager?.apply {
            val fragmentTransaction = beginTransaction()
            // commitNow applies the replacement at once rather than queuing it.
            fragmentTransaction?.replace(R.id.containerAshyq, AshyqSnilsFragment())
            fragmentTransaction?.commitNow()
        }
    }

    private fun goToQRFragment() {
        fragmentManager?.apply {
            val fragmentTransaction = beginTransaction()
            fragmentTransaction?.replace(R.id.containerAshyq, AshyqQRFragment())
            fragmentTransaction?.commitNow()
        }
    }

    override fun showError(throwable: Throwable) {
        throwable.printStackTrace()
        Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_LONG).show()
    }

    /**
     * Left empty; showStatus itself hides fragmentProgress when content arrives.
     */
    override fun displayProgress(status: Boolean) {
    }
}
