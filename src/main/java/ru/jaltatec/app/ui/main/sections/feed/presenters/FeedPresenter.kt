/*
 * Drives the feed from the context-person stream. Each person emitted replaces person, updates the
 * header and starts loadFeed, and an answer is used only if it still belongs to the current
 * person. Showing a feed starts a second chain that reports its new marks and posts as viewed,
 * then a third that fetches the ids still new and pushes them into NewContentIndicators.
 * feedResponse keeps the last accepted answer so the homework counter can change locally. The
 * topic-invitation answers reload the feed once they succeed. Each request reads the token on an
 * io thread, retries through RetryManager and is held in compositeDisposable.
 */
package ru.jaltatec.app.ui.main.sections.feed.presenters

import androidx.lifecycle.Lifecycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.models.TopicFeed
import ru.jaltatec.app.core.networking.responses.AdsIndicatorsWrapper
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.FeedContentElement
import ru.jaltatec.app.core.networking.responses.FeedElement
import ru.jaltatec.app.core.networking.responses.FeedMarksWrapper
import ru.jaltatec.app.core.networking.responses.FeedStudentRating
import ru.jaltatec.app.core.networking.responses.Post
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.networking.responses.UserFeedResponse
import ru.jaltatec.app.core.networking.wrappers.FeedTeacherLessonComment
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.toSec
import ru.jaltatec.app.core.utils.IContextPersonProvider
import ru.jaltatec.app.core.utils.NewContentIndicators
import ru.jaltatec.app.ui.main.general.MainRepository
import ru.jaltatec.app.ui.main.sections.feed.repositories.FeedRepository
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedView
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarksWrapper

/**
 * Loads the feed of the selected person (again when the person changes or on refresh), tells the backend which new
 * marks and posts were shown, and reports the ids still new to the tab badges.
 */
class FeedPresenter(
    private val repository: FeedRepository,
    private val mainRepository: MainRepository,
    private val settingsRepository: SettingsRepository,
    private val retryManager: RetryManager,
    private val subscriptionStateProvider: ISubscriptionStateProvider,
    private val contextPersonProvider: IContextPersonProvider,
) : BasePresenter<FeedView>() {

    /**
     * Set only by onPersonChanged. While it is null, refresh and the topic answers do nothing.
     */
    var person: ContextPerson? = null
        private set
    /**
     * The last answer accepted by handleFeed. onHomeworkStatusChanged edits its homeworkState in
     * place.
     */
    private var feedResponse: UserFeedResponse? = null

    override fun onAttachView(view: FeedView, viewLifecycle: Lifecycle?) {
        super.onAttachView(view, viewLifecycle)
        // Subscribed on attach, so a view exists when the first person arrives.
        compositeDisposable.add(
            contextPersonProvider.getContextPersonSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onPersonChanged(it) }, { it.printStackTrace() })
        )
    }

    private fun onPersonChanged(person: ContextPerson) {
        this.person = person
        val persons = settingsRepository.getUserContext().contextPersons.orEmpty()
        // The person counts as a child when the person's userId differs from the logged-in user's
        // id.
        val isChild = person.userId != settingsRepository.getUserId()
        // The second argument is the first other context person, or null when there is no other.
        view?.showPerson(person, persons.firstOrNull { it.personId != person.personId }, isChild)
        loadFeed()
    }

    fun refresh() = loadFeed()

    private fun loadFeed() {
        // Both the person id and the group id are needed; without either, no request is made.
        val personId = person?.personId ?: return
        val groupId = person?.group?.id ?: return
        // The feed is requested as of now, in seconds. Progress shows from subscribe until success
        // or error, and failures go to showFeedError.
        compositeDisposable.add(
            Single.fromCallable { settingsRepository.getAccessToken() }
                .flatMap { repository.getFeed(it, personId, groupId, System.currentTimeMillis().toSec()) }
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally { view?.displayProgress(false) }
                .subscribe({ handleFeed(personId, it) }, { view?.showFeedError(it) })
        )
    }

    private fun handleFeed(personId: Long, response: UserFeedResponse) {
        // an answer for a person no longer shown is dropped
        if (personId != person?.personId) return
        // Only answers for the current person are kept.
        feedResponse = response
        view?.showStates(response.homeworkState, response.scheduleState)
        // Sorted by getFeedPosition, highest first; positions 3, 7 and 5 are shown as 7, 5 and 3.
        // Elements that feedItemOf maps to null drop out.
        val items = response.feed.orEmpty().sortedByDescending { it.getFeedPosition() }.mapNotNull { feedItemOf(it) }
        // An empty list after mapping shows the empty state; otherwise the paid state goes along
        // with the items.
        if (items.isEmpty()) view?.showEmptyFeed() else view?.showFeed(items, subscriptionStateProvider.getPaymentState())
        // Runs for an empty feed too. Both id lists are then empty, concat of no calls yields an
        // empty list, and loadNewContentIds still runs.
        markShownContentAsViewed(personId, items)
    }

    /**
     * A teacher comment is itself the item. Ratings and content elements are unwrapped to their
     * content, and any other element is dropped.
     */
    private fun feedItemOf(element: FeedElement): FeedItem? = when (element) {
        is FeedStudentRating -> element.content
        is FeedTeacherLessonComment -> element
        is FeedContentElement<*> -> element.content
        else -> null
    }

    /** The new marks and posts just shown are viewed; then the badges get the ids still new. */
    private fun markShownContentAsViewed(personId: Long, items: List<FeedItem>) {
        // Marks come in two shapes: directly in FeedMarksWrapper, or as contents of
        // FeedRecentMarksWrapper elements, where null contents are skipped.
        val marks = items.flatMap { item ->
            when (item) {
                is FeedMarksWrapper -> item.recentMarks.orEmpty()
                is FeedRecentMarksWrapper -> item.recentMarks.orEmpty().mapNotNull { it.content }
                else -> emptyList<RecentMark>()
            }
        }
        // One mark id can appear in several recent marks; lists [1,2] and [2,3] give [1,2,3].
        val newMarkIds = marks.filter { it.isNew == true }.flatMap { it.markIds() }.distinct()
        // Posts without an id can't be reported.
        val newPostIds = items.filterIsInstance<Post>().filter { it.isNew }.mapNotNull { it.id }
        // Errors here go to showError, not showFeedError, and so do not replace the feed.
        compositeDisposable.add(
            Single.fromCallable { settingsRepository.getAccessToken() }
                .flatMap { token ->
                    val calls = mutableListOf<Single<BaseResponse>>()
                    // A list that is empty sends no request.
                    if (newMarkIds.isNotEmpty()) calls += repository.markMarksAsViewed(token, personId, newMarkIds.toTypedArray())
                    if (newPostIds.isNotEmpty()) calls += repository.markAdsAsViewed(token, personId, AdsIndicatorsWrapper(newPostIds))
                    // concat runs the calls one after another, marks before posts. A retry
                    // resubscribes the whole chain, token read included.
                    Single.concat(calls).toList()
                }
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadNewContentIds() }, { view?.showError(it) })
        )
    }

    /**
     * Copied to a local, so all three ids come from one person. A missing id is sent as 0.
     */
    private fun loadNewContentIds() {
        val person = person ?: return
        compositeDisposable.add(
            Single.fromCallable { settingsRepository.getAccessToken() }
                .flatMap {
                    mainRepository.getIsNewContentIds(it, person.personId ?: 0, person.school?.id ?: 0, person.group?.id ?: 0)
                }
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Null lists become empty, so observers of the indicators see no new content
                    // rather than nothing.
                    NewContentIndicators.newPosts.onNext(it.posts.orEmpty())
                    NewContentIndicators.newMarks.onNext(it.marks.orEmpty())
                }, { it.printStackTrace() })
        )
    }

    /** The daybook ticked a homework as done (or not): the homework state follows. */
    fun onHomeworkStatusChanged(completed: Boolean) {
        // Before any feed has been accepted, the tick changes nothing.
        val response = feedResponse ?: return
        // The counter is changed locally, with no request. For example, 3 of 5 with a tick gives
        // 4, while an untick at 0 or a tick at 5 is clamped back to 0 or 5.
        response.homeworkState?.let { it.completed = (it.completed + if (completed) 1 else -1).coerceIn(0, it.total) }
        view?.showStates(response.homeworkState, response.scheduleState)
    }

    /**
     * Topics without an id are left out of the join request.
     */
    fun onTopicInvitationJoin(topics: List<TopicFeed>) = answerTopicInvitation { token, personId ->
        repository.joinTopics(token, personId, topics.mapNotNull { it.id })
    }

    fun onTopicInvitationRefuse() = answerTopicInvitation { token, personId -> repository.refuseTopicInvitation(token, personId) }

    /**
     * Shared by join and refuse. The call gets the token and the person id, success reloads the
     * feed, and failure goes to showError.
     */
    private fun answerTopicInvitation(call: (String, Long) -> Single<*>) {
        val personId = person?.personId ?: return
        compositeDisposable.add(
            Single.fromCallable { settingsRepository.getAccessToken() }
                .flatMap { call(it, personId) }
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadFeed() }, { view?.showError(it) })
        )
    }
}
