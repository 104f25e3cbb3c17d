/*
 * Loads the details of one mark for a detail screen and shows them, along with a ranking place
 * when the user has paid and the rating experiment is on; it also handles sharing that ranking
 * place. handleIntent reads the ids and the serialized recent mark from the intent, then starts
 * loadMarkDetails, which fetches through the repository and passes either the response or a
 * fallback to the view. Each share click logs the action and wraps its ranking place in a
 * one-element RankingPlacesWrapper for RatingShareHelper. For VK and OK the wrapper is kept so
 * that a successful sign-in event from EventBus can repeat the share. EventBus registration
 * happens on construction, so destroy must be called to undo it.
 */
package ru.jaltatec.app.ui.main.sections.feed.presenters

import android.app.Activity
import android.content.Intent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.BaseViewPresenter as BasePresenter
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.MarkDetailsResponse
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.payments.BillingUtils
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.feed.repositories.FeedRepository
import ru.jaltatec.app.ui.main.sections.feed.views.MarkDetailsView
import ru.jaltatec.app.ui.main.sections.rating.OkLoginEvent
import ru.jaltatec.app.ui.main.sections.rating.VkLoginEvent
import ru.jaltatec.app.ui.main.sections.rating.helpers.RankingPlaceMapper
import ru.jaltatec.app.ui.main.sections.rating.helpers.RatingShareHelper
import ru.jaltatec.app.ui.main.sections.rating.view.LoginEvent
import ru.jaltatec.app.ui.main.sections.rating.view.RatingViewHolder
import ru.jaltatec.app.ui.main.sections.rating.view.VkShareDialogFragment

class MarkDetailsPresenter(
    view: MarkDetailsView?,
    private val repository: FeedRepository,
    private val shareHelper: RatingShareHelper
) : BasePresenter(view), RatingViewHolder.ClickListener, VkShareDialogFragment.ShareClickListener {

    /**
     * Kept separately from the base presenter so onAttachView can swap it; calls through it are
     * skipped while it is null.
     */
    private var view: MarkDetailsView? = view

    private var markId: Long = 0

    var personId: Long = 0

    var groupId: Long = 0

    /**
     * Used as the fallback shown when loading the details fails.
     */
    private var recentMark: RecentMark? = null

    /**
     * Set only by a successful response; reading it before one arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var markDetails: MarkDetailsResponse

    /**
     * The last wrapper handed to the VK or OK share, replayed after a successful sign-in.
     */
    private var lastSharedRankingPlacesWrapper: RankingPlacesWrapper? = null

    init {
        // the VK/OK sign-in results RatingShareHelper posts; unregistered in destroy
        EventBus.getDefault().register(this)
    }

    override fun destroy() {
        super.destroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only null or a MarkDetailsView replaces the view; any other CoreView is ignored and the
     * current view stays.
     */
    override fun onAttachView(view: CoreView?) {
        if (view == null || view is MarkDetailsView) this.view = view as MarkDetailsView?
    }

    fun handleIntent(
        intent: Intent?
     ) {
        // A missing intent or extra gives 0 for each id.
        personId = intent?.getLongExtra("personId", 0L) ?: 0L
        groupId = intent?.getLongExtra("id", 0L) ?: 0L
        recentMark = intent?.getSerializableExtra("recentMark") as RecentMark?
        markId = recentMark?.marks?.get(0)?.id ?: 0
        loadMarkDetails(personId, groupId, markId)
    }

    private fun loadMarkDetails(
        personId: Long,
        groupId: Long,
        markId: Long
    ) {
        // The token is read inside fromCallable, so it is fetched at subscription and again on
        // every retry. The read and the request run on the io scheduler. retryWhen resubscribes
        // each time retryManager's observable emits for an error, and an error from that
        // observable reaches handleLoadMarkError. Progress is shown on subscribe and hidden in
        // doFinally after success, error or disposal.
        compositeDisposable.add(
            Single.fromCallable { Storage.accessToken }
                .flatMap { token -> repository.getMarkDetails(token, personId, groupId, markId) }
                .subscribeOn(Schedulers.io())
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally { view?.displayProgress(false) }
                .subscribe( {
                    handleMarksDetailsResponse(it)
                }, {
                    handleLoadMarkError(it)
                }
                )
        )
    }

    private fun handleLoadMarkError(throwable: Throwable) {
        // With a recent mark from the intent, the user sees that mark instead of an error.
        if (recentMark == null) view?.showError(throwable)
        else view?.showMark(recentMark!!)
    }

    /**
     * Reuses the ids stored by handleIntent; before handleIntent runs, all three are 0.
     */
    fun reloadMarkDetails() = loadMarkDetails(personId, groupId, markId)

    private fun handleMarksDetailsResponse(response: MarkDetailsResponse) {
        markDetails = response

        // Comparing to true treats missing experiments as disabled.
        val isRatingExperimentEnabled =
            Storage.userContext.experiments?.studentsRatingExperimentEnabled() == true

        // Paid only when the view's context is a BillingActivity and BillingUtils reports its
        // billing client as paid; no view or context gives false.
        val isPaid = view?.context?.let { context ->
            if(context is BillingActivity) BillingUtils.isPaid(context.billingClient) else false
        } ?: false


        view?.showMarkDetails(response, isPaid)

        if (isPaid && "false" == "true") view?.showChart(markDetails)

        // The rating log is written only when the response has a ranking place, wrapped as a
        // one-element list for the mapper.
        if (isPaid && isRatingExperimentEnabled) {
            view?.showRankingPlace(markDetails.rankingPlace, isPaid)

            // log user action
            view?.context?.let { context ->
                markDetails.rankingPlace?.let { rankingPlace ->
                    val wrapper = RankingPlacesWrapper(listOf(rankingPlace))
                    Log.logRatingWidget(context,
                        javaClass,
                        RankingPlaceMapper.map(wrapper)
                    )
                }
            }
        }
    }

    /**
     * Recomputed on each read, so it can differ from the value used when the response arrived if
     * the billing state changes.
     */
    val paid: Boolean
        get() {
            return view?.context?.let { context ->
                if(context is BillingActivity) BillingUtils.isPaid(context.billingClient) else false
            } ?: false
        }

    override fun rankingPlaceClick(rankingPlace: RankingPlace) {
    }

    /**
     * Both logging and sharing are skipped when there is no context; the log is tagged with
     * Channel.Other.
     */
    override fun shareClick(rankingPlace: RankingPlace) {
        val wrapper = RankingPlacesWrapper(listOf(rankingPlace))

        // log user action
        view?.context?.let {
            Log.logRatingShare(it,
                javaClass,
                RankingPlaceMapper.map(wrapper),
                RatingShareHelper.Channel.Other.name
            )
        }

        view?.context?.let { shareHelper.share(it, wrapper) }
    }

    /**
     * Only logs and opens the dialog; the share itself happens in onShareSubmitClicked when the
     * dialog submits.
     */
    override fun shareWithVkClick(rankingPlace: RankingPlace) {
        val wrapper = RankingPlacesWrapper(listOf(rankingPlace))
        view?.context?.let {
            Log.logRatingShare(it, javaClass,
                RankingPlaceMapper.map(wrapper),
                RatingShareHelper.Channel.Vk.name
            )
        }

        view?.showShareWithVkDialog(wrapper)
    }

    override fun shareWithOkClick(rankingPlace: RankingPlace) {
        val wrapper = RankingPlacesWrapper(listOf(rankingPlace))
        view?.context?.let {
            Log.logRatingShare(it, javaClass,
                RankingPlaceMapper.map(wrapper),
                RatingShareHelper.Channel.Ok.name
            )
        }

        shareWithOk(wrapper)
    }

    /**
     * The wrapper is stored before the helper call so that a later successful OkLoginEvent can
     * repeat the share; a non-Activity context does nothing.
     */
    private fun shareWithOk(wrapper: RankingPlacesWrapper) {
        if (view?.context is Activity) {
            lastSharedRankingPlacesWrapper = wrapper
            shareHelper.shareWithOk(view?.context as Activity, wrapper)
        }
    }


    /**
     * Same store-then-share order as shareWithOk, used for VK.
     */
    override fun onShareSubmitClicked(rankingPlacesWrapper: RankingPlacesWrapper) {
        if (view?.context is Activity) {
            lastSharedRankingPlacesWrapper = rankingPlacesWrapper
            shareHelper.shareWithVk(view?.context as Activity, rankingPlacesWrapper)
        }
    }


    /**
     * Main thread mode keeps view calls on the UI thread. On success with no stored wrapper
     * nothing happens; every other state shows the sharing_cancelled message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OkLoginEvent) {
        if (event.state == LoginEvent.State.Success) {
            lastSharedRankingPlacesWrapper?.let { shareWithOk(it) }
        }
        else {
            view?.showError(Throwable(view?.context?.getString(R.string.sharing_cancelled)))
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VkLoginEvent) {
        // On success, re-enters onShareSubmitClicked with the stored wrapper, which stores it
        // again before sharing.
        if (event.state == LoginEvent.State.Success) {
            lastSharedRankingPlacesWrapper?.let { onShareSubmitClicked(it) }
        }
        else {
            view?.showError(Throwable(view?.context?.getString(R.string.sharing_cancelled)))
        }
    }
}
