/*
 * Shows the selected person's class rating. It hands all loading to RatingDetailsPresenter and
 * draws what comes back through the RatingDetailsView calls, using three RecyclerView adapters and
 * a few labels. The presenter is built lazily from the app component and attached in onViewCreated
 * with the view lifecycle. Button taps log a screen action, then call the presenter or navigate.
 * The view binding exists only between onViewCreated and onDestroyView, and the calls that touch
 * views reach it null-safely.
 */
package ru.jaltatec.app.ui.main.rating.view

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.SubjectDetailsNestedGraphArgs
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.RankingPosition
import ru.jaltatec.app.core.networking.models.RatingHistoryItem
import ru.jaltatec.app.core.networking.models.RatingSubjectItem
import ru.jaltatec.app.core.networking.responses.Period
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.utils.ContextPersonProvider
import ru.jaltatec.app.core.utils.TrendImageFactory
import ru.jaltatec.app.databinding.FragmentRatingBinding
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.MainActivity
import ru.jaltatec.app.ui.main.rating.history.RatingHistoryAdapter
import ru.jaltatec.app.ui.main.rating.presenter.RatingDetailsPresenter
import ru.jaltatec.app.ui.main.rating.repository.RatingRemoteRepositoryImpl
import ru.jaltatec.app.ui.main.rating.subjectsTop.RatingSubjectsAdapter
import ru.jaltatec.app.ui.main.rating.view.adapter.RankingPlaceItem
import ru.jaltatec.app.ui.main.rating.view.adapter.RankingPlacesAdapter

/** The class rating of the selected person: place and trend, history, places around the person, subject tops. */
class RatingDetailsFragment : CoreFragment(R.layout.fragment_rating), RatingDetailsView,
    RatingSubjectsAdapter.ClickListener {

    /**
     * Built on first use from the component that DnevnikApp creates in onCreate. It belongs to the
     * fragment instance, so a recreated view is attached to the same presenter.
     */
    private val presenter by lazy {
        DnevnikApp.dnevnikAppComponent.run {
            RatingDetailsPresenter(
                RatingRemoteRepositoryImpl(dnevnikApi()), retryManager(), settingsRepository(),
                subscriptionStateProvider(), ContextPersonProvider,
            )
        }
    }
    /**
     * The adapters belong to the fragment and not to the view, so they keep their last data when
     * the view is destroyed and recreated, and the new RecyclerViews pick that data up again.
     */
    private val historyAdapter = RatingHistoryAdapter()
    private val placesAdapter = RankingPlacesAdapter()
    private val subjectsAdapter = RatingSubjectsAdapter(this)
    /**
     * Null outside the view's lifetime. Every view update goes through ?., so a presenter call
     * that arrives after onDestroyView is silently dropped.
     */
    private var binding: FragmentRatingBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentRatingBinding.bind(view).apply {
            historyRecyclerView.adapter = historyAdapter
            rankingPlacesRecyclerView.adapter = placesAdapter
            subjectsRecyclerView.adapter = subjectsAdapter
            // Pull-to-refresh reloads everything. The spinner it starts is stopped through
            // displayProgress(false).
            swipeRefresh.setOnRefreshListener { presenter.loadRating() }
            // The presenter expands the list first and the tap is logged after that; the other
            // buttons log first.
            showAllButton.setOnClickListener {
                presenter.showAllRankingPlaces()
                presenter.logRatingScreen(RatingDetailsPresenter.ACTION_VIEW_ALL)
            }
            allGradesButton.setOnClickListener {
                presenter.logRatingScreen(RatingDetailsPresenter.ACTION_VIEW_FULL)
                presenter.openGradesScreen()
            }
            buyButton.setOnClickListener {
                presenter.logRatingScreen(RatingDetailsPresenter.ACTION_PURCHASE)
                findNavController().navigate(MainNavigationGraphDirections.actionGlobalPaymentScreen(name))
            }
        }
        // Attached only after the binding and adapters are in place, so anything the presenter
        // shows during attachment finds its views.
        presenter.onAttachView(this, viewLifecycleOwner.lifecycle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun showError(error: Throwable) {
        // No toast when the fragment has no context (detached). A null error message gives a toast
        // with no text.
        context?.let { Toast.makeText(it, error.message, Toast.LENGTH_LONG).show() }
    }

    override fun displayProgress(show: Boolean) {
        // The refresh spinner doubles as the loading indicator.
        binding?.swipeRefresh?.isRefreshing = show
    }

    override fun showPersonRating(position: RankingPosition, paid: Boolean) {
        binding?.apply {
            // The place number appears only for paid users. Unpaid users get an empty place, the
            // lock image and the buy button instead.
            placeTextView.text = if (paid) getString(R.string.d_place, position.place) else ""
            placeLockImageView.setVisibility(!paid)
            buyButton.setVisibility(!paid)
        }
    }

    override fun showTrend(position: RankingPosition) {
        binding?.trendTextView?.apply {
            text = position.trendDescription
            // The trend image sits at the end side of the text. Up maps to true, Down to false,
            // and any other trend to null, and TrendImageFactory picks the drawable from that
            // value.
            setCompoundDrawablesWithIntrinsicBounds(
                null, null, TrendImageFactory.getTrend(context, when (position.placeTrend) {
                    RankingPlace.Trend.Up -> true
                    RankingPlace.Trend.Down -> false
                    else -> null
                }), null
            )
        }
    }

    override fun showRatingHistory(items: List<RatingHistoryItem>, paid: Boolean) = historyAdapter.setItems(items, paid)

    /**
     * The flag means there is data, so the empty-history text is shown only when it is false:
     * hasData=false makes the text visible, and true hides it.
     */
    override fun displayEmptyHistoryDataContainer(hasData: Boolean) {
        binding?.emptyHistoryTextView?.setVisibility(!hasData)
    }

    override fun displayEmptyRatingDataContainer(hasData: Boolean) {
        binding?.emptyRatingTextView?.setVisibility(!hasData)
    }

    override fun displayEmptySubjectDataContainer(hasData: Boolean) {
        binding?.emptySubjectsTextView?.setVisibility(!hasData)
    }

    override fun showRankingPlaces(places: MutableList<RankingPlaceItem>, paid: Boolean) =
        placesAdapter.setPlaces(places, paid)

    /**
     * The paid flag is not used here; only the visibility is applied.
     */
    override fun showOpenAllRankingPlacesButton(visible: Boolean, paid: Boolean) {
        binding?.showAllButton?.setVisibility(visible)
    }

    /**
     * Shows the full list through the same adapter and hides the show-all button, since there is
     * nothing more to expand.
     */
    override fun showAllRankingPlaces(places: MutableList<RankingPlaceItem>, paid: Boolean) {
        placesAdapter.setPlaces(places, paid)
        binding?.showAllButton?.setVisibility(false)
    }

    override fun showSubjectTop(subjects: List<RatingSubjectItem>, paid: Boolean) =
        subjectsAdapter.setSubjects(subjects, paid)

    /**
     * Null hides the label, but an empty string still shows it, empty.
     */
    override fun showDescriptionLabel(text: String?) {
        binding?.descriptionTextView?.apply {
            this.text = text
            setVisibility(text != null)
        }
    }

    /**
     * Logged before the presenter acts, matching the order the other buttons use.
     */
    override fun onSubjectClicked(item: RatingSubjectItem, view: View) {
        presenter.logRatingScreen(RatingDetailsPresenter.ACTION_VIEW_SUBJECT)
        presenter.onSubjectClicked(item)
    }

    /**
     * Navigates to the nested graph by its id, with the four ids packed as that graph's arguments.
     */
    override fun showSubjectDetails(personId: Long, groupId: Long, subjectId: Long, periodId: Long) {
        findNavController().navigate(
            R.id.subjectDetailsNestedGraph,
            SubjectDetailsNestedGraphArgs.Builder(personId, groupId, subjectId, periodId).build().toBundle(),
        )
    }

    /**
     * Does nothing when the host is not a MainActivity. A null period, or a period without an id,
     * is passed as 0L.
     */
    override fun openGradesScreen(period: Period?) {
        (activity as? MainActivity)?.openGradesScreen(0, period?.id ?: 0L)
    }
}
