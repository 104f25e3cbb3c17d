/*
 * Hosts the rating details screen and implements RatingDetailsView so a RatingDetailsPresenter can
 * drive it. The presenter is built from the injected repository and a share helper. Its adapter
 * goes to the RecyclerView, and pull-to-refresh calls back into it. The fragment exposes the
 * refresh spinner, error toasts, the toolbar subtitle, the empty-state text and the VK share
 * dialog. The presenter is attached in onResume, detached with null in onDestroyView and destroyed
 * in onDestroy.
 */
package ru.jaltatec.app.ui.main.sections.rating.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import javax.inject.Inject

import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.responses.Period
import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.rating.helpers.RatingShareHelper
import ru.jaltatec.app.ui.main.sections.rating.presenter.RatingDetailsPresenter
import ru.jaltatec.app.ui.main.sections.rating.repository.RatingRemoteRepository
import ru.jaltatec.esiaauthorizator.setVisibility

class RatingDetailsFragment : CoreFragment(R.layout.fragment_rating_details), RatingDetailsView {

    @Inject
    lateinit var repository: RatingRemoteRepository

    private val shareHelper = RatingShareHelper()
    lateinit var presenter: RatingDetailsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before the next line: reading the lateinit repository earlier would
        // throw UninitializedPropertyAccessException.
        DnevnikApp.dnevnikAppComponent.inject(this)
        // The presenter is created here, not with the view, so it survives view recreation;
        // initViews later reads its adapter.
        presenter = RatingDetailsPresenter(this, repository, shareHelper)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    override fun onResume() {
        super.onResume()
        presenter.onAttachView(this)
    }

    private fun initViews() = requireView().run {

        findViewById<RecyclerView>(R.id.ratingRecyclerView).adapter = presenter.adapter

        // Each pull-to-refresh gesture asks the presenter to load the rating again.
        findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setOnRefreshListener {
            presenter.loadRating()
        }
    }

    override fun showError(throwable: Throwable) {
        throwable.printStackTrace()
        // The toast is skipped when the fragment has no context; the stack trace is printed either
        // way.
        context?.let { Toast.makeText(it, throwable.message, Toast.LENGTH_LONG).show() }
    }

    override fun displayProgress(status: Boolean) {
        // requireView throws when no view exists, so this call is valid only between onViewCreated
        // and onDestroyView.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = status
    }

    override fun displayPeriod(period: Period?) {
        context?.let { context ->
            if (period == null) return
            val periodTitle = period.getLocalizedNameWithNumber(context)

            (activity as? AppCompatActivity)?.supportActionBar?.subtitle = periodTitle
        }
    }


    override fun displayEmptyDataContainer(visibility: Boolean) {
        // The boolean goes through the setVisibility extension on the empty-state TextView.
        requireView().findViewById<TextView>(R.id.emptyDataContainer).setVisibility(visibility)
    }

    override fun showShareWithVkDialog(wrapper: RankingPlacesWrapper) {
        // The presenter is passed to the dialog, and the child fragment manager ties the dialog to
        // this fragment.
        VkShareDialogFragment(wrapper, presenter).show(childFragmentManager, VkShareDialogFragment.TAG)
    }

    override fun finish() {
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null detaches the view; the presenter lives on until onDestroy and can be
        // attached again on the next onResume.
        presenter.onAttachView(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }
}
