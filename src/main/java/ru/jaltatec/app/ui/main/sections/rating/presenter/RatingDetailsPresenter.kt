/*
 * Shows the ranking list for the selected person and group, and sends share actions to a helper.
 * On attach it stores the view, loads the rating over the network and shows the current period.
 * Results are diffed into the adapter on the main thread. Share clicks log the chosen channel,
 * then share directly, open a VK dialog or start an OK share. The last wrapper handed to VK or OK
 * is kept so an EventBus login event can repeat that share. The presenter registers with EventBus
 * when built and unregisters only in destroy.
 */
package ru.jaltatec.app.ui.main.sections.rating.presenter

import android.app.Activity
import androidx.recyclerview.widget.DiffUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.BaseViewPresenter
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper
import ru.jaltatec.app.core.networking.responses.RatingResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.views.GenericDiffCallback
import ru.jaltatec.app.ui.main.sections.rating.OkLoginEvent
import ru.jaltatec.app.ui.main.sections.rating.VkLoginEvent
import ru.jaltatec.app.ui.main.sections.rating.helpers.RankingPlaceMapper
import ru.jaltatec.app.ui.main.sections.rating.helpers.RatingShareHelper
import ru.jaltatec.app.ui.main.sections.rating.repository.RatingRemoteRepository
import ru.jaltatec.app.ui.main.sections.rating.view.LoginEvent
import ru.jaltatec.app.ui.main.sections.rating.view.RatingDetailsAdapter
import ru.jaltatec.app.ui.main.sections.rating.view.RatingDetailsView
import ru.jaltatec.app.ui.main.sections.rating.view.RatingViewHolder
import ru.jaltatec.app.ui.main.sections.rating.view.VkShareDialogFragment

class RatingDetailsPresenter(view: RatingDetailsView?,
                             val remoteRepository: RatingRemoteRepository,
                             private val shareHelper: RatingShareHelper) :
        BaseViewPresenter(view),
        RatingViewHolder.ClickListener,
        VkShareDialogFragment.ShareClickListener {

    /**
     * Replaced on every attach and may be null; every view call goes through a safe call, so a
     * null view silently skips UI work.
     */
    var view: RatingDetailsView? = view
    /**
     * Starts empty with this presenter as click listener; its current list is the old side of each
     * diff.
     */
    var adapter = RatingDetailsAdapter(listOf(), this)
    /**
     * Set only when an OK or VK share starts with an Activity context; the login handlers read it
     * to repeat the share.
     */
    private var lastSharedRankingPlacesWrapper: RankingPlacesWrapper? = null

    init {
        // From construction until destroy, this instance receives every OK and VK login event
        // posted to the default bus.
        EventBus.getDefault().register(this)
    }

    override fun onAttachView(view: CoreView?) {
        // A view of another type is ignored with no load. A null view passes: the view is cleared,
        // the retry context becomes null, and loading still runs with its UI calls skipped.
        if (view == null || view is RatingDetailsView) {
            this.view = view as? RatingDetailsView
            retryManager.setContext(this.view?.context)
            loadRating()
            showGroupAndPeriod()
        }
    }

    fun loadRating() {
        val personId = Storage.selectedPerson?.personId
        val groupId = Storage.selectedPerson?.group?.id

        // If either id is missing, no request is made and only an error is shown.
        if (groupId == null || personId == null) {
            view?.showError(Throwable("personId or groupId is null"))
            return
        }

        loadRating(personId, groupId)
    }

    /**
     * doFinally runs on success, error or disposal, so the progress indicator shown on subscribe
     * is always hidden again.
     */
    private fun loadRating(personId: Long, groupId: Long) {
        compositeDisposable.add(
                // The token is read on each subscription and the retry follows the request, so a
                // retry after a renewed token sends the new one.
                Single
                        .fromCallable { Storage.accessToken }
                        .flatMap { accessToken -> remoteRepository.getRating(accessToken, personId, groupId) }
                        .retryWhen(RatingLoadRetry(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { view?.displayProgress(true) }
                        .doFinally { view?.displayProgress(false) }
                        .subscribe(
                                { response -> handleRatingResponse(response) },
                                { this.handleRatingError(it) }
                        )
        )
    }

    private fun handleRatingResponse(response: RatingResponse) {
        // A missing list counts as empty, which shows the empty-data container and diffs every old
        // row away.
        updateAdapter(response?.rankingPlaces ?: emptyList())

        view?.context?.let {
            // Only the first three places are logged: ten places log three, and two places log
            // both.
            val rankingPlacesWrapper = RankingPlacesWrapper(response?.rankingPlaces?.take(3))
            Log.logScreenRating(it, javaClass, RankingPlaceMapper.map(rankingPlacesWrapper))
        }
    }

    private fun updateAdapter(rankingPlaces: List<RankingPlace>) {
        view?.displayEmptyDataContainer(rankingPlaces.isEmpty())

        // The diff runs on the main thread, comparing the adapter's old list with the new one.
        val diffUtilCallback = GenericDiffCallback(adapter.rankingPlaces, rankingPlaces)
        val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
        // The list must be swapped before dispatching, so the adapter reads the new data when it
        // is notified.
        adapter.rankingPlaces = rankingPlaces
        diffResult.dispatchUpdatesTo(adapter)
    }

    private fun handleRatingError(throwable: Throwable) {
        view?.showError(throwable)
        throwable.printStackTrace()
    }

    private fun showGroupAndPeriod() {
        // Comes from the user context's last selected person; if there is none, null is passed to
        // the view.
        val ratingPeriod = Storage.getUserContext().lastSelectedPerson()?.reportingPeriodGroup?.currentPeriod
        view?.displayPeriod(ratingPeriod)
    }

    override fun rankingPlaceClick(rankingPlace: RankingPlace) {}

    override fun shareClick(rankingPlace: RankingPlace) {
        // Without a context, both the log and the share are skipped.
        view?.context?.let {
            Log.logRatingShare(it, javaClass, RankingPlaceMapper.map(rankingPlace, adapter.rankingPlaces), RatingShareHelper.Channel.Other.name)

            val rankingPlacesWrapper = RankingPlacesWrapper(listOf(rankingPlace))
            shareHelper.share(it, rankingPlacesWrapper)
        }
    }

    override fun shareWithVkClick(rankingPlace: RankingPlace) {
        view?.context?.let {
            Log.logRatingShare(it, javaClass, RankingPlaceMapper.map(rankingPlace, adapter.rankingPlaces), RatingShareHelper.Channel.Vk.name)
        }

        // The dialog opens even without a context, with only the log skipped; the VK share itself
        // starts in onShareSubmitClicked.
        val rankingPlacesWrapper = RankingPlacesWrapper(listOf(rankingPlace))
        view?.showShareWithVkDialog(rankingPlacesWrapper)
    }

    override fun shareWithOkClick(rankingPlace: RankingPlace) {
        view?.context?.let {
            Log.logRatingShare(it, javaClass, RankingPlaceMapper.map(rankingPlace, adapter.rankingPlaces), RatingShareHelper.Channel.Ok.name)
        }

        val rankingPlacesWrapper = RankingPlacesWrapper(listOf(rankingPlace))
        shareWithOk(rankingPlacesWrapper)
    }

    private fun shareWithOk(rankingPlacesWrapper: RankingPlacesWrapper) {
        // A null context or one that is not an Activity skips the share and leaves the stored
        // wrapper unchanged.
        view?.context.let {
            if (it is Activity) {
                lastSharedRankingPlacesWrapper = rankingPlacesWrapper
                shareHelper.shareWithOk(it, rankingPlacesWrapper)
            }
        }
    }

    /**
     * Called on submit in the VK share dialog; it stores the wrapper before sharing, so a later VK
     * login can repeat it.
     */
    override fun onShareSubmitClicked(rankingPlacesWrapper: RankingPlacesWrapper) {
        view?.context.let {
            if (it is Activity) {
                lastSharedRankingPlacesWrapper = rankingPlacesWrapper
                shareHelper.shareWithVk(it, rankingPlacesWrapper)
            }
        }
    }

    // After a successful login the pending share is repeated; otherwise the user is told it was cancelled
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OkLoginEvent) {
        if (event.state == LoginEvent.State.Success) {
            // If no OK or VK share has started yet, a successful login does nothing.
            lastSharedRankingPlacesWrapper?.let { shareWithOk(it) }
        } else {
            view?.showError(Throwable(view?.context?.getString(R.string.sharing_cancelled)))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VkLoginEvent) {
        if (event.state == LoginEvent.State.Success) {
            // Repeating goes through the submit path, so the wrapper is stored again and the
            // Activity check applies once more.
            lastSharedRankingPlacesWrapper?.let { onShareSubmitClicked(it) }
        } else {
            // The message comes from resources; with no view or context the text is null or
            // nothing is shown.
            view?.showError(Throwable(view?.context?.getString(R.string.sharing_cancelled)))
        }
    }

    override fun destroy() {
        super.destroy()

        // Unregistering stops login events from reaching this presenter after it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
