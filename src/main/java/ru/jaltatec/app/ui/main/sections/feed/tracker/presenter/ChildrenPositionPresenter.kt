/*
 * Drives the tracker map screen through ChildrenPositionView. Attaching a view starts the children
 * request. Its result picks a child through onPersonSelected, which calls requestHistory, whose
 * result is stored and drawn by showHistory. The selected child, the display mode, the last
 * history and the paid flag live here across calls. A change of payment state redraws the stored
 * history without a new request. Switching the mode reloads the history.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.presenter

import androidx.lifecycle.Lifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.FullScreenBanner
import ru.jaltatec.app.core.networking.models.Location
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.tracker.view.ChildrenPositionView
import ru.jaltatec.app.ui.main.sections.feed.tracker.view.adapter.LocationAdapter
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository

/**
 * The tracker's map screen: the user's children with their last positions, the selected child's places, state and
 * location history (by hours or by days). The full history is for paid users: others get the pay banner and ads.
 */
class ChildrenPositionPresenter(
    val repository: RemotePlacesRepository,
    val retryManager: RetryManager,
    val settingsRepository: SettingsRepository,
    val subscriptionStateProvider: ISubscriptionStateProvider,
) : BasePresenter<ChildrenPositionView>() {

    /**
     * The lowercased name is the mode string sent to getLocationHistory, "hourly" or "daily", so
     * renaming a constant changes the request.
     */
    enum class DisplayHistoryMode { HOURLY, DAILY }

    /**
     * The flag true formats hours and false formats days; showHistory picks one of the two
     * adapters by displayMode.
     */
    private val hourlyAdapter = LocationAdapter(true)
    private val dailyAdapter = LocationAdapter(false)
    private var displayMode = DisplayHistoryMode.HOURLY
    private var selectedChild: ChildLocationInfo? = null
    /**
     * Replaced on each successful history response and reused when only the paid flag changes.
     */
    private var history = listOf<Location>()
    /**
     * Kept apart from compositeDisposable so a new request can cancel the one still in flight.
     */
    private var historyRequest: Disposable? = null
    /**
     * A snapshot taken at construction; checkPaymentStateChanged compares the provider's current
     * state against it.
     */
    private var paid = subscriptionStateProvider.paymentState
    /**
     * Experiment ids of the banners already shown by this presenter. add returns false for an id
     * already present, which blocks a second showing.
     */
    private val shownBanners = mutableSetOf<String>()

    fun getHourlyAdapter(): LocationAdapter? = hourlyAdapter

    fun getDailyAdapter(): LocationAdapter? = dailyAdapter

    override fun onAttachView(view: ChildrenPositionView, viewLifecycle: Lifecycle?) {
        super.onAttachView(view, viewLifecycle)
        // The RetryManager gets the attached view's context before any request below uses it in
        // retryWhen.
        retryManager.context = view.getContext()
        // a new view starts with the hours list
        displayMode = DisplayHistoryMode.HOURLY
        view.initBanner(paid)
        if (!paid) view.displayPayBanner()
        requestChildInfo()
    }

    fun checkPaymentStateChanged() {
        // The banner and the history are redrawn only when the state really differs; the history
        // is not requested again.
        if (subscriptionStateProvider.paymentState != paid) {
            paid = subscriptionStateProvider.paymentState
            view?.initBanner(paid)
            showHistory()
        }
    }

    /** A banner for this screen is shown once, when its image is loaded. */
    fun checkFullScreenBannerShownTrigger(trigger: FullScreenBanner.ShownTrigger) {
        // A missing banner info, banner or experiment id ends the check quietly.
        val info = settingsRepository.userContext.fullScreenBanner ?: return
        val banner = info.banner ?: return
        val id = info.experimentId ?: return
        // A null image is checked as "". The add comes last, so an id is recorded only when the
        // trigger matches and the image is preloaded.
        if (banner.triggerToShow == trigger.name && settingsRepository.getFullScreenBannerImagePreloaded(banner.image ?: "") &&
            shownBanners.add(id)
        ) {
            view?.showFullScreenBanner(info)
        }
    }

    fun requestChildInfo() {
        val userId = settingsRepository.userContext.info?.userId ?: return
        repository.getChildrenLocationInfo(userId)
            .subscribeOn(Schedulers.io())
            .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.displayProgress(true) }
            .doFinally { view?.displayProgress(false) }
            .subscribe(::handleChildrenInfo) { view?.showError(it) }
            .also { compositeDisposable.add(it) }
    }

    /**
     * The child shown before stays selected; else the first one. A child without a linked phone was sent to its link
     * screen: coming back from there, the first linked child is shown, and the link screen is not opened again.
     */
    private fun handleChildrenInfo(children: List<ChildLocationInfo>) {
        view?.showChildrenInfo(children)
        view?.displaySelectPersonPanel(children.size > 1)
        // On the first load selectedChild is null, so nothing matches and previous is null.
        val previous = children.firstOrNull { it.personId == selectedChild?.personId }
        when {
            // This covers the first load or a child no longer listed. An empty list selects no
            // one.
            previous == null -> children.firstOrNull()?.let(::onPersonSelected)
            // Example: with children [A unlinked, B linked], if A was selected before, the else
            // branch shows B.
            previous.isLinked() -> onPersonSelected(previous)
            else -> children.firstOrNull { it.isLinked() }?.let(::onPersonSelected)
        }
    }

    fun onPersonSelected(child: ChildLocationInfo) {
        selectedChild = child
        view?.clearMap()
        // The mode is passed so the person panel matches the list currently attached.
        view?.displayPersonInfo(child, displayMode)
        view?.showState(child)
        // true moves the camera to the child's last position.
        view?.showChildLocation(child, child.lastLocation, true)
        requestHistory()
    }

    fun moveToMe() {
        selectedChild?.lastLocation?.let { view?.moveToMyPosition(it) }
    }

    fun showPersonPlaces() {
        selectedChild?.let { view?.showPlaces(it) }
    }

    /** The code that links the child's phone to the tracker. */
    fun showLinkCode() {
        selectedChild?.code?.let { view?.showChildCode(it) }
    }

    fun changeHistoryDisplayMode() {
        if (displayMode == DisplayHistoryMode.HOURLY) {
            displayMode = DisplayHistoryMode.DAILY
            view?.attachDailyAdapter()
        } else {
            displayMode = DisplayHistoryMode.HOURLY
            view?.attachHourlyAdapter()
        }
        // The server returns a different list for each mode, so the history is reloaded after
        // every toggle.
        requestHistory()
    }

    private fun requestHistory() {
        val userId = settingsRepository.userContext.info?.userId ?: return
        val personId = selectedChild?.personId ?: return
        // Disposing the old request keeps a slow response for the previous child or mode from
        // overwriting the newer history.
        historyRequest?.dispose()
        historyRequest = repository.getLocationHistory(userId, personId, displayMode.name.lowercase())
            .subscribeOn(Schedulers.io())
            .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.displayHistoryLoadingProgress(true) }
            .doFinally { view?.displayHistoryLoadingProgress(false) }
            .subscribe({
                // The history is stored so that showHistory can redraw it later without a request.
                history = it
                showHistory()
            }, { view?.showError(it) })
            .also { compositeDisposable.add(it) }
    }

    private fun showHistory() {
        val adapter = if (displayMode == DisplayHistoryMode.HOURLY) hourlyAdapter else dailyAdapter
        // submitList calls back once the diff is committed, so the scroll sees the new items.
        adapter.submitList(history) { view?.triggerScroll() }
        view?.displayEmptyHistoryLabel(history.isEmpty())
        // false leaves the camera where onPersonSelected put it; the paid flag decides how much
        // the view draws.
        view?.showLocationHistoryOnMap(history, false, paid)
    }
}
