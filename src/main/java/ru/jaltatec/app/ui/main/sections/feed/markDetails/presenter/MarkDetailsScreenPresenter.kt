/*
 * Fetches one mark's details through RemoteMarkDetailsRepository and turns the answer into the
 * ordered FeedItem list the screen shows. loadMarkDetails reads the token off the main thread and
 * retries failures through RetryManager. It shows progress for the whole request, keeps the answer
 * in response, then builds the list with items. The paid-only banner depends on the subscription
 * state read when the answer arrives. Once an answer with a push widget has been laid out,
 * pushWidgetShown stays true for the presenter's life, so later loads don't animate the widget
 * again.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.presenter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.markDetailsScreen.MarkDetailsResponse
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsAllMarksItem
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsBannerItem1
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsBannerItem2
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsBannerItem3
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsBannerItem4
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsBannerItem5
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsDoubleMarkItem
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsHeaderItem
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsSingleMarkItem
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsSubjectSummaryItem
import ru.jaltatec.app.ui.main.sections.feed.markDetails.repository.RemoteMarkDetailsRepository
import ru.jaltatec.app.ui.main.sections.feed.markDetails.view.MarkDetailsScreenView
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/**
 * Loads the details of a mark and lays them out: header, the mark(s) with their class categories, the subject's
 * averages and chart, the button to all the subject's marks and, for unpaid users, an offer of the full version.
 */
class MarkDetailsScreenPresenter(
    private val repository: RemoteMarkDetailsRepository,
    private val settingsRepository: SettingsRepository,
    private val retryManager: RetryManager,
    private val subscriptionStateProvider: ISubscriptionStateProvider,
) : BasePresenter<MarkDetailsScreenView>() {

    /**
     * Public so the fragment can read the subject and period for navigation. It stays null until
     * the first successful load.
     */
    var response: MarkDetailsResponse? = null
        private set
    private var pushWidgetShown = false

    /**
     * The person is used only by banners 1 and 3.
     */
    fun loadMarkDetails(personId: Long, groupId: Long, markId: Long, person: ContextPerson?) {
        compositeDisposable.add(
            Single.fromCallable { settingsRepository.getAccessToken() }
                .flatMap { repository.getMarkDetails(it, personId, groupId, markId) }
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally { view?.displayProgress(false) }
                .subscribe({
                    // Stored before the list is built, so a tap on a row always finds the answer
                    // that row came from.
                    response = it
                    // Read once and passed both to items and to the view, so the banner choice and
                    // the holders' binding agree.
                    val paid = subscriptionStateProvider.paymentState
                    view?.showItems(items(it, markId, person, paid), paid)
                }, { view?.showError(it) })
        )
    }

    private fun items(response: MarkDetailsResponse, markId: Long, person: ContextPerson?, paid: Boolean): List<FeedItem> {
        // The header comes first. Its animation flag is the opposite of pushWidgetShown, read
        // before the next line can change it.
        val items = mutableListOf<FeedItem>(MarkDetailsHeaderItem(response, !pushWidgetShown))
        // The flag changes only when a widget is present. An answer without one leaves the next
        // load free to animate.
        if (response.pushWidget != null) pushWidgetShown = true
        val markDetails = response.markDetails
        // Falls back to the requested markId when the answer has no first mark.
        val firstMarkId = markDetails?.firstMark?.id ?: markId
        // the transition names are the ones the feed gave the mark's ring
        if ((markDetails?.marks?.size ?: 0) > 1) {
            // Two or more marks give the double row, and none or one gives the single row. For
            // example, firstMarkId 42 gives "firstMarkProgress42" here and "singleMarkProgress42"
            // below.
            items += MarkDetailsDoubleMarkItem(markDetails, response.categories, response.messengerEntryPoint, "firstMarkProgress$firstMarkId")
        } else {
            items += MarkDetailsSingleMarkItem(markDetails, response.categories, response.messengerEntryPoint, "singleMarkProgress$firstMarkId")
        }
        // The summary is added only when the answer has a subject card. Its restriction flag lets
        // the holder lock the content.
        response.subjectCard?.let { card ->
            items += MarkDetailsSubjectSummaryItem(
                card.averageMarks, card.formativeMarks, response.period, card.reportsPlot, card.groupReportsPlot, card.contentRestricted()
            )
        }
        response.goToSubjectDetailsButton?.let { items += MarkDetailsAllMarksItem(it.text) }
        // one of the five offers, by the mark
        if (!paid) {
            // Kotlin's remainder takes the sign of markId. For example, 12 gives 2, which is
            // banner 3, and 10 gives 0, which is banner 1. A negative id such as -3 gives -3 and
            // falls to banner 5.
            items += when ((markId % 5).toInt()) {
                0 -> MarkDetailsBannerItem1(person)
                1 -> MarkDetailsBannerItem2()
                2 -> MarkDetailsBannerItem3(person)
                3 -> MarkDetailsBannerItem4()
                else -> MarkDetailsBannerItem5()
            }
        }
        // The order added here is the order the adapter shows.
        return items
    }
}
