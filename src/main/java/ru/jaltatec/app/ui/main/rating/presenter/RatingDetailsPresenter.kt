/*
 * Loads the selected person's rating and turns the response into view calls for the personal place
 * and trend, history, ranking places, subject top and description. Attaching the view starts
 * observing the subscription state, and each emission calls loadRating. That call fetches on the
 * io scheduler with retries from RetryManager, then hands each part of the response to a prepare
 * method on the main thread. showPlaces stores the places it shows in the repository's
 * lastRankingPlaces, while showAllRankingPlaces and logRatingScreen read the repository's
 * lastResponse. Most view calls also receive the current payment state.
 */
package ru.jaltatec.app.ui.main.rating.presenter

import androidx.lifecycle.Lifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.models.Rating
import ru.jaltatec.app.core.networking.models.RatingHistory
import ru.jaltatec.app.core.networking.models.RatingHistoryItem
import ru.jaltatec.app.core.networking.models.RatingSubjectItem
import ru.jaltatec.app.core.networking.models.RatingSubjectTop
import ru.jaltatec.app.core.networking.responses.RankingPlace
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.utils.IContextPersonProvider
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.rating.repository.RatingRemoteRepository
import ru.jaltatec.app.ui.main.rating.view.RatingDetailsView
import ru.jaltatec.app.ui.main.rating.view.adapter.RankingPlaceItem

class RatingDetailsPresenter(
    val remoteRepository: RatingRemoteRepository,
    val retryManager: RetryManager,
    val settingsRepository: SettingsRepository,
    val subscriptionStateProvider: ISubscriptionStateProvider,
    private val contextPersonProvider: IContextPersonProvider
) :
    BasePresenter<RatingDetailsView>() {
    /**
     * Action values are passed to logRatingScreen, and the trend values are what it derives from
     * the ranking position's placeTrend.
     */
    companion object {
        const val ACTION_VIEW = "view"
        const val ACTION_VIEW_ALL = "viewAll"
        const val ACTION_VIEW_SUBJECT = "viewSubject"
        const val ACTION_VIEW_FULL = "viewFull"
        const val ACTION_PURCHASE = "purchase"
        const val TREND_UP = "up"
        const val TREND_DOWN = "down"
        const val TREND_STABLE = "noTrend"
    }

    /**
     * Observation starts only after the base attach, and each attach adds a new subscription to
     * compositeDisposable.
     */
    override fun onAttachView(view: RatingDetailsView, viewLifecycle: Lifecycle?) {
        super.onAttachView(view, viewLifecycle)
        observeSubscription()
    }

    private fun observeSubscription() {
        compositeDisposable.add(
            subscriptionStateProvider.getSubscriptionStateSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Every subscription-state emission reloads the rating, so payment-dependent
                    // views are rebuilt. An error on this stream ends the subscription without
                    // reloading.
                    loadRating()
                }, {
                    // do nothing
                })
        )
    }

    fun loadRating() {
        // If either the person or their group is missing, the view gets an error and no request is
        // made.
        val personId = settingsRepository.getSelectedPerson()?.personId
        val groupId = settingsRepository.getSelectedPerson()?.group?.id

        if (groupId != null && personId != null) {
            loadRating(personId, groupId)
        } else {
            view?.showError(Throwable("personId or groupId is null"))
        }
    }

    private fun loadRating(personId: Long, groupId: Long) {

        compositeDisposable.add(
            remoteRepository.getRating(personId, groupId)
                .subscribeOn(Schedulers.io())
                .retryWhen { throwable -> throwable.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally { view?.displayProgress(false) }
                .subscribe(
                    {
                        // The personal place and trend appear only when history carries a
                        // rankingPosition. The remaining sections are prepared either way.
                        it.history?.run {
                            rankingPosition?.let { place ->
                                view?.showPersonRating(place, subscriptionStateProvider.getPaymentState())
                                view?.showTrend(place)
                            }
                        }
                        prepareHistory(it.history)
                        prepareRankingPlaces(it.rating)
                        prepareSubjectTop(it.subjectTop)
                        view?.showDescriptionLabel(it.ratingDescription?.body)
                        logRatingScreen(ACTION_VIEW)
                    },
                    {
                        handleRatingError(it)
                    }
                )
        )
    }

    private fun prepareHistory(history: RatingHistory?) {
        history?.historyItems?.run {
            // The first item is highlighted, and items from index 4 on are flagged isOpenInFree.
            // With 6 items, indexes 4 and 5 are flagged.
            if (isNotEmpty()) first().isHighlighted = true
            if (size > 4) {
                for (i in 4..lastIndex) {
                    get(i).isOpenInFree = true
                }
            }
            showHistory(this)
        }
        // Passes true when history has items and false when it is null or empty.
        view?.displayEmptyHistoryDataContainer(!history?.historyItems.isNullOrEmpty())
    }

    private fun showHistory(historyItems: List<RatingHistoryItem>) {
        view?.showRatingHistory(historyItems, subscriptionStateProvider.getPaymentState())
    }

    private fun prepareRankingPlaces(rating: Rating?) {
        val rankingPlaces = rating?.rankingPlaces ?: listOf()
        showPlaces(
            calculatePercentRankingPlaces(rankingPlaces)
                .sortedByDescending { it.percent }
        )
    }

    private fun calculatePercentRankingPlaces(ratingPlaces: List<RankingPlace>): List<RankingPlace> {
        // This is the highest averageMark. It is null for an empty list or when that place has no
        // mark.
        val max = ratingPlaces.maxByOrNull { it.averageMark?.toDouble() ?: 0.0 }?.averageMark?.toDouble()

        return ratingPlaces.map {
            val averageMark = it.averageMark?.toDouble() ?: 0.0
            // Marks are scaled against the maximum and truncated. For example, 4.5 and 3.0 with a
            // max of 4.5 give 100 and 66. Without a max the divisor is 1.0. A max of 0.0 gives
            // NaN, which toInt turns into 0. The same RankingPlace objects are mutated and
            // returned.
            it.percent = (100 * (averageMark / (max ?: 1.0))).toInt()

            return@map it
        }
    }

    private fun showPlaces(rankingPlaces: List<RankingPlace>) {
        val numberOfPlaces = 3 // меняем число рейтинговых мест

        val topPlaces =
            rankingPlaces.takeWhile { !it.isContextUser }
                .toMutableList()
                .apply {
                    val contextUserPlace = rankingPlaces.find { it.isContextUser }
                    if (contextUserPlace != null) {
                        add(contextUserPlace) // контекстный ученик всегда последний в списке
                    }
                }

        val shownPlaces =
            if (topPlaces.size < numberOfPlaces) {
                // When the context user is among the first places, fewer than three entries
                // precede them, so the first three places overall are shown.
                rankingPlaces.take(numberOfPlaces)
            } else {
                topPlaces.takeLast(numberOfPlaces) // [n-1, n-2, ... n], но только numberOfPlaces штук
            }
        val places = shownPlaces.map { RankingPlaceItem(it) }.toMutableList()

        view?.run {
            displayEmptyRatingDataContainer(!shownPlaces.isEmpty())
            showRankingPlaces(places, subscriptionStateProvider.getPaymentState())
            // The button depends on the full list, not on the shown subset.
            showOpenAllRankingPlacesButton(rankingPlaces.size > numberOfPlaces, subscriptionStateProvider.getPaymentState())
        }

        // Stores exactly the subset shown on screen, not the full list.
        remoteRepository.lastRankingPlaces = shownPlaces
    }

    private fun prepareSubjectTop(subjectTop: RatingSubjectTop?) {
        subjectTop?.subjects?.let { showSubjects(it) }
    }

    private fun showSubjects(subjects: List<RatingSubjectItem>) {
        // Runs only when subjects is non-null, so a null subjectTop leaves the container state
        // unchanged.
        view?.displayEmptySubjectDataContainer(!subjects.isNullOrEmpty())
        view?.showSubjectTop(subjects, subscriptionStateProvider.getPaymentState())
    }

    private fun handleRatingError(throwable: Throwable) {
        throwable.printStackTrace()
        // The original error is only printed. The view gets a generic message from resources.
        view?.showError(Throwable(view?.context?.getString(R.string.loading_error)))
    }

    fun onSubjectClicked(subjectItem: RatingSubjectItem) {
        val lastPerson = settingsRepository.lastSelectedPerson()
        // Any missing id defaults to 0L instead of blocking navigation.
        val contextPersonId = lastPerson?.personId ?: 0L
        val groupId = lastPerson?.group?.id ?: 0L
        val periodId = lastPerson?.reportingPeriodGroup?.currentOrFirstExistsPeriod?.id ?: 0L
        val subjectId = subjectItem.subject?.id ?: 0L

        view?.showSubjectDetails(contextPersonId, groupId, subjectId, periodId)
    }

    fun showAllRankingPlaces() {
        // Reads every place from lastResponse rather than the trimmed lastRankingPlaces. If no
        // response is stored, the list is empty.
        val places =
            remoteRepository.lastResponse?.rating?.rankingPlaces?.map { RankingPlaceItem(it) }?.toMutableList() ?: mutableListOf()
        view?.showAllRankingPlaces(places, subscriptionStateProvider.getPaymentState())
    }

    fun logRatingScreen(action: String) {
        val trend = remoteRepository.lastResponse?.rating?.rankingPosition?.placeTrend

        // Up and Down map to their constants. Null or any other trend becomes noTrend.
        val trendParam = when (trend) {
            RankingPlace.Trend.Up -> TREND_UP
            RankingPlace.Trend.Down -> TREND_DOWN
            else -> TREND_STABLE
        }

        val subjectsCount = remoteRepository.lastResponse?.subjectTop?.subjects?.size ?: 0
        val subjectsCountParam = subjectsCount.toString()

        view?.context?.let {
            // Logging needs a view context, so nothing is logged when the view is detached.
            Log.logScreenRating(it, view!!::class.java, trendParam, subjectsCountParam, action)
        }
    }

    fun openGradesScreen() {
        view?.let {
            // Uses the subject's current value. A null person or period is passed on as null.
            val contextPerson = contextPersonProvider.getContextPersonSubject().value
            val reportingPeriod = contextPerson?.reportingPeriodGroup?.currentOrFirstExistsPeriod
            it.openGradesScreen(reportingPeriod)
        }
    }
}
