/*
 * Drives the main screen: on construction it updates launch counters, restores the stored context
 * person, subscribes to new-content and unread-chat streams, and may connect the chat dispatcher.
 * requestUserContext starts the main chain: fetch the user context with retries, align the backend
 * language, load and store subscription info, then store the context, choose the current person,
 * run the full-screen banner flow, set analytics properties and apply the dark-mode experiment. A
 * banner is shown only after its image has been preloaded through Glide, and at most once per
 * experiment id for the life of this presenter. Every Rx subscription is added to
 * compositeDisposable, and view calls go through view?.
 */
package ru.jaltatec.app.ui.main.general

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Locale
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fetchSupportedLanguages
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.mapLanguageTagToBackendLocaleTag
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.models.FullScreenBanner
import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.payments.PaymentStateCheckerService
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.utils.IAvatarChangeProvider
import ru.jaltatec.app.core.utils.IContextPersonProvider
import ru.jaltatec.app.core.utils.INewContentIndicatorsProvider
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.utils.clearTime
import ru.jaltatec.chat.main.v2.ChatDispatcher

class MainPresenter(
    val repository: MainRepository,
    val settingsRepository: SettingsRepository,
    val applicationContext: Context,
    val retryManager: RetryManager,
    val subscriptionStateProvider: ISubscriptionStateProvider,
    private val chatDispatcher: ChatDispatcher,
    private val newContentIndicators: INewContentIndicatorsProvider,
    private val contextPersonProvider: IContextPersonProvider,
    private val avatarChangeProvider: IAvatarChangeProvider,
) : BasePresenter<MainView>() {

    /**
     * Runs once per presenter instance, so launches are counted once per instance and every stream
     * subscription is opened here rather than on view attach.
     */
    init {
        refreshAppLaunchCounter()
        observeNewContentFeed()
        observeNewContentGrades()
        observeNewContentChats()
        observeAvatarChanges()
        checkSelectedContextPerson()
        observeUnreadChatMessagesCount()

        // The chat connection is opened only when the stored user context has experiments and the
        // messenger experiment is enabled.
        settingsRepository.getUserContext().experiments?.let {
            if (it.messengerExperimentEnabled()) {
                chatDispatcher.connect()
            }
        }
    }

    private fun checkSelectedContextPerson() {
        settingsRepository.lastSelectedPerson()?.let {
            contextPersonProvider.updateContextPerson(it)
        }
    }

    /**
     * Keeps two counters: launches in the Monday-to-Sunday week of the previous launch, and an
     * all-time total. With no stored date, lastLaunch is 0, so the week found lies in 1970, now
     * falls outside it and the weekly count starts again at 1.
     */
    private fun refreshAppLaunchCounter() {
        val appLaunchCount = settingsRepository.getLastWeekApplicationLaunchCount() ?: 0
        val lastLaunch = settingsRepository.getLastLaunchDate() ?: 0L
        val mondayFirstCalendar = Calendar.getInstance().apply { timeInMillis = lastLaunch }

        // The launch counter is kept per Monday..Sunday week of the last launch
        while (mondayFirstCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            // Walks back a day at a time using DAY_OF_WEEK, so the result does not depend on the
            // locale's first day of the week; a Wednesday last launch steps back two days.
            mondayFirstCalendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        clearTime(mondayFirstCalendar)
        val mondayTimeInMillis = mondayFirstCalendar.timeInMillis


        // Walks forward from the Monday to the Sunday of the same week, always six steps.
        while (mondayFirstCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            mondayFirstCalendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        // 86399999 is one day minus one millisecond, so the range ends one millisecond before the
        // same time of day on the following Monday.
        val sundayTimeInMillis = mondayFirstCalendar.timeInMillis + 86399999
        val now = System.currentTimeMillis()
        // Example: a last launch on Wednesday with a stored count of 3 and now on Friday of that
        // week gives 4; now on the next Monday gives 1.
        val currentWeekLaunchCount =
            if (now in mondayTimeInMillis..sundayTimeInMillis) appLaunchCount + 1 else 1

        settingsRepository.setLastWeekApplicationLaunchCount(currentWeekLaunchCount)
        settingsRepository.setLaunchDate(System.currentTimeMillis())
        val launchCount = settingsRepository.getAppLaunchCount()
        settingsRepository.setAppLaunchCount(launchCount + 1)
    }

    /**
     * A missing banner or image URL ends the flow. The preloaded flag is stored per URL, so a
     * banner whose image is already cached skips Glide and goes straight to the trigger check.
     */
    private fun checkFullScreenBannerImagePreloaded(fullScreenBannerInfo: FullScreenBannerInfo?) {
        val imageUrl = fullScreenBannerInfo?.banner?.image ?: return
        if (settingsRepository.getFullScreenBannerImagePreloaded(imageUrl)) {
            checkFullScreenBannerShownReason(fullScreenBannerInfo)
        } else {
            preloadBannerImage(imageUrl)
        }
    }

    /**
     * Only the "Authorization" trigger is handled here, after loading or preloading; screen
     * triggers are handled by checkFullScreenBannerShownTrigger on navigation, and any other value
     * is ignored.
     */
    private fun checkFullScreenBannerShownReason(fullScreenBannerInfo: FullScreenBannerInfo?) {
        val triggerToShow = fullScreenBannerInfo?.banner?.triggerToShow ?: return
        fullScreenBannerInfo?.let {
            when (triggerToShow) {
                "Authorization" -> {
                    // Posted to the main looper with a 1000 ms delay; the lambda keeps the banner
                    // info and the presenter until it runs.
                    Handler(Looper.getMainLooper()).postDelayed({
                        showFullScreenBanner(it)
                    }, 1000L)
                }
            }
        }
    }

    /**
     * DiskCacheStrategy.DATA caches the downloaded source data. preload() has no visible target,
     * so the result arrives only through the listener below.
     */
    private fun preloadBannerImage(imageUrl: String) {
        Glide.with(applicationContext)
            .load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .addListener(fullScreenBannerPreloadImagesListener)
            .preload()
    }

    /**
     * Returning true from both callbacks tells Glide the event is handled, so no target callback
     * follows. The model is the value passed to load(), here the URL string.
     */
    private val fullScreenBannerPreloadImagesListener: RequestListener<Drawable?> =
        object : RequestListener<Drawable?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean,
            ): Boolean {
                if (model is String) {
                    onPreloadImageError(model)
                }
                return true
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean,
            ): Boolean {
                if (model is String) {
                    onPreloadImageSuccess(model)
                }
                return true
            }
        }

    /**
     * A failed preload only prints a stack trace; the flag stays unset, so a later context load
     * tries the preload again.
     */
    fun onPreloadImageError(url: String) {
        val errorMessage = "$url preload error"
        Throwable(errorMessage).printStackTrace()
    }

    /**
     * Marks the URL as preloaded, then re-reads the banner from the stored context, which
     * handleUserContext has stored before starting the preload, and reruns the
     * authorization-trigger check.
     */
    fun onPreloadImageSuccess(url: String) {
        settingsRepository.setFullScreenBannerImagePreloaded(url)
        val fullScreenBannerInfo = settingsRepository.getUserContext().fullScreenBanner
        checkFullScreenBannerShownReason(fullScreenBannerInfo)
    }

    /**
     * The enum constant's name is compared with the backend string, so the names must match it
     * exactly. A banner with a null image is checked under an empty URL and is shown only if that
     * key was marked preloaded.
     */
    private fun checkFullScreenBannerShownTrigger(trigger: FullScreenBanner.ShownTrigger) {
        val fullScreenBannerInfo = settingsRepository.getUserContext().fullScreenBanner ?: return
        fullScreenBannerInfo.banner?.let {
            if (it.triggerToShow == trigger.name) {
                val imageUrl = it.image ?: ""
                if (settingsRepository.getFullScreenBannerImagePreloaded(imageUrl)) {
                    showFullScreenBanner(fullScreenBannerInfo)
                }
            }
        }
    }

    /**
     * Maps navigation destination ids to banner triggers; any other destination yields null and
     * nothing is checked.
     */
    fun checkFullScreenBannerShownTrigger(id: Int) {
        val trigger = when (id) {
            R.id.feedFragment -> FullScreenBanner.ShownTrigger.FeedScreen
            R.id.gradesTabsFragment -> FullScreenBanner.ShownTrigger.GradesScreen
            R.id.profileFragment -> FullScreenBanner.ShownTrigger.ProfileScreen
            R.id.weeklyDayBookFragment -> FullScreenBanner.ShownTrigger.DayBookScreen
            R.id.chatsFragment -> FullScreenBanner.ShownTrigger.ChatsScreen
            else -> null
        }
        trigger?.let {
            checkFullScreenBannerShownTrigger(it)
        }
    }

    /**
     * Experiment ids of banners already shown by this presenter; kept in memory only, so a new
     * presenter instance can show the same banner again.
     */
    private val shownBanners = mutableSetOf<String>()

    /**
     * A banner without an experimentId is never shown. The id is recorded and tracked before the
     * view call, so a banner counts as shown even when no view is attached.
     */
    private fun showFullScreenBanner(fullScreenBannerInfo: FullScreenBannerInfo) {
        val bannerExperimentId = fullScreenBannerInfo.experimentId ?: return
        if (!shownBanners.contains(bannerExperimentId)) {
            shownBanners.add(bannerExperimentId)
            trackFullScreenBannerShown(bannerExperimentId)
            view?.showFullScreenBanner(fullScreenBannerInfo)
        }
    }

    /**
     * Fire-and-forget: failures are retried through retryManager, the result is ignored and a
     * final error is only printed.
     */
    private fun trackFullScreenBannerShown(bannerExperimentId: String) {
        compositeDisposable.add(
            repository.trackFullScreenBannerShown(bannerExperimentId)
                .subscribeOn(Schedulers.io())
                .retryWhen { t -> t.flatMap { retryManager.observeRetry(it) } }
                .subscribe({}, { it.printStackTrace() })
        )
    }

    /**
     * Online presence follows the lifecycle: sent on resume, offline on pause; other events need
     * nothing beyond the base handling.
     */
    override fun onNewEvent(event: Lifecycle.Event) {
        super.onNewEvent(event)
        when (event) {
            Lifecycle.Event.ON_RESUME -> chatDispatcher.sendOnlinePresence()
            Lifecycle.Event.ON_PAUSE -> chatDispatcher.sendOfflinePresence()
            else -> Unit
        }
    }

    private fun observeAvatarChanges() {
        compositeDisposable.add(
            avatarChangeProvider.avatarSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { it.printStackTrace() })
        )
    }

    /**
     * combineLatest emits only after both subjects have emitted once, then on every later change
     * of either. Its values arrive as an untyped array, hence the unchecked casts.
     */
    @Suppress("UNCHECKED_CAST")
    private fun observeNewContentFeed() {
        val observables = listOf(
            newContentIndicators.newPostIdsSubject,
            newContentIndicators.newMarksIdsSubject
        )

        // The placement of subscribeOn does not matter; observeOn still moves delivery to the main
        // thread.
        compositeDisposable.add(
            Observable.combineLatest(observables) { Pair(it[0] as List<Long>, it[1] as List<Long>) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleNewContentFeed, { it.printStackTrace() })
        )
    }

    private fun observeNewContentGrades() {
        compositeDisposable.add(
            newContentIndicators.newMarksIdsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(::handleNewContentGrades, { it.printStackTrace() })
        )
    }

    private fun observeNewContentChats() {
        compositeDisposable.add(
            newContentIndicators.newChatsCountSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(::handleNewContentChats, { it.printStackTrace() })
        )
    }

    /**
     * An empty list gives null instead of 0; four new mark ids give 4.
     */
    private fun handleNewContentGrades(newMarksIds: List<Long>) {
        val newMarksIndicator = newMarksIds.let { if (it.isNotEmpty()) it.size else null }
        view?.displayNewContentIndicatorsGrades(newMarksIndicator)
    }

    private fun handleNewContentFeed(pair: Pair<List<Long>, List<Long>>) {
        val (posts, marks) = pair
        // Example: 2 new posts and 3 new marks give 5; two empty lists give null.
        val newContentSize = if (posts.isEmpty() && marks.isEmpty()) {
            null
        } else posts.size + marks.size

        view?.displayNewContentIndicatorsFeed(newContentSize)
    }

    /**
     * Unlike the other indicators, 0 is passed through as-is.
     */
    private fun handleNewContentChats(newChatsCount: Int) {
        view?.displayNewContentIndicatorsChats(newChatsCount)
    }

    private fun clearAllIndicators() {
        newContentIndicators.clearAllIndicators()
    }

    /**
     * doOnSuccess runs the language check before loadSubscriptionsInfo continues the chain. After
     * retries are exhausted, the error triggers both showUserContextLoadingError and showError.
     */
    fun requestUserContext() {
        compositeDisposable.add(
            repository.getUserContext(settingsRepository.getUserId())
                .subscribeOn(Schedulers.io())
                .retryWhen { t -> t.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { view?.showUserContextLoadingError() }
                .doOnSuccess(this::checkBackendLanguage)
                .subscribe(this::loadSubscriptionsInfo, { view?.showError(it) })
        )
    }

    /**
     * The backend language is synced only when locale_config lists more than one language.
     */
    private fun checkBackendLanguage(userContext: UserContextResponse) {
        val supportedLanguagesSize = applicationContext.resources
            .getXml(R.xml.locale_config)
            .fetchSupportedLanguages().size
        if (supportedLanguagesSize > 1) {
            setBackendLanguage(userContext)
        }
    }

    /**
     * Without a user id nothing is sent. With no application locale set, index 0 is null and "kk"
     * is used. When the mapped tag differs from the backend's culture code, the change is sent and
     * the context is requested again, which repeats this check with the fresh context.
     */
    private fun setBackendLanguage(userContext: UserContextResponse) {
        val userId = userContext.info?.userId ?: return
        val currentCultureCode = userContext.info?.currentCultureCode
        val languageCode =
            AppCompatDelegate.getApplicationLocales()[0] ?: Locale("kk")
        if (languageCode.language.mapLanguageTagToBackendLocaleTag() != currentCultureCode) {
            compositeDisposable.add(
                repository.changeLanguage(
                    userId,
                    languageCode.language.mapLanguageTagToBackendLocaleTag()
                ).subscribeOn(Schedulers.io())
                    .retryWhen { t -> t.flatMap { retryManager.observeRetry(it) } }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ requestUserContext() }, {
                        it.printStackTrace()
                        view?.showError(it)
                    })
            )
        }
    }

    /**
     * A missing user id falls back to 0. doFinally runs on success and on error, so the user
     * context is still handled, the payment check started and progress hidden even when the
     * subscription request fails.
     */
    private fun loadSubscriptionsInfo(userContext: UserContextResponse) {
        val userId = userContext.info?.userId ?: 0L
        repository.getSubscriptionInfo(userId)
            .doOnSuccess { subscriptionInfo ->
                val subscriptionData = Gson().toJson(subscriptionInfo).toString()
                settingsRepository.setSubscriptionInfo(subscriptionData)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.displayProgress(true) }
            .doFinally {
                handleUserContext(userContext)
                checkPaymentState()
                view?.displayProgress(false)
            }
            .subscribe({}, { it.printStackTrace() })
            .let(compositeDisposable::add)
    }

    private fun checkPaymentState() {
        PaymentStateCheckerService.start(applicationContext)
    }

    /**
     * The context is stored only when it differs from the stored one by equality. Without context
     * persons an error is shown, but the dark-mode experiment is still applied.
     */
    private fun handleUserContext(userContext: UserContextResponse) {
        if (userContext.hasContextPersons()) {
            if (settingsRepository.getUserContext() != userContext) {
                settingsRepository.storeUserContext(userContext)
            }
            setOrUpdateCurrentPerson(userContext)

            checkFullScreenBannerImagePreloaded(userContext.fullScreenBanner)

            view?.checkNotificationPermission()

            // An analytics failure is only printed, so it cannot break the rest of the handling.
            try {
                setUserProperties(userContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            view?.showNoContextPersonError()
        }

        setUiModeByExperiment(userContext)
    }

    /**
     * Persons with a reporting period are preferred; if none have one, the full list is used.
     */
    private fun setOrUpdateCurrentPerson(userContext: UserContextResponse) {
        val personsWithReportingPeriod = userContext.contextPersons
            ?.filter { it.hasReportingPeriod() }
        val persons = if (!personsWithReportingPeriod.isNullOrEmpty()) {
            personsWithReportingPeriod
        } else {
            userContext.contextPersons!!
        }
        setCurrentPerson(persons)
    }

    /**
     * A stored selection that is still in the list by equality is kept without a provider update;
     * if it is missing or absent, the first person is set with forceUpdate.
     */
    private fun setCurrentPerson(persons: List<ContextPerson>) {
        val lastSelectedPerson = settingsRepository.getSelectedPerson()
        val defaultPerson = persons.first()
        if (lastSelectedPerson != null) {
            if (persons.all { it != lastSelectedPerson }) {
                setCurrentPerson(defaultPerson, forceUpdate = true)
            }
        } else {
            setCurrentPerson(defaultPerson, forceUpdate = true)
        }
    }

    /**
     * The selection is stored before the provider is told, so readers of the settings see the new
     * person.
     */
    private fun setCurrentPerson(person: ContextPerson, forceUpdate: Boolean) {
        settingsRepository.setSelectedPerson(person)
        contextPersonProvider.updateContextPerson(person, forceUpdate)
    }

    /**
     * Nullable values are turned to text with toString, so a missing id is sent as the string
     * "null".
     */
    private fun setUserProperties(userContext: UserContextResponse) {
        val contextPerson = settingsRepository.lastSelectedPerson()
        val lastSelectedPerson = settingsRepository.lastSelectedPerson()
        val currentUserId = userContext.info?.userId
        val currentPersonId = userContext.info?.personId
        val experiments = userContext.experiments?.enabled
        val firebaseExperiments = userContext.firebaseExperiments?.joinToString(" ")
        val bundle = bundleOf(
            "contextPersonId" to contextPerson?.personId.toString(),
            "contextUserId" to lastSelectedPerson?.userId.toString(),
            "currentUserId" to currentUserId.toString(),
            "currentPersonId" to currentPersonId.toString(),
            "experiments" to experiments,
            "firebaseExperiments" to firebaseExperiments
        )
        Log.setUserProperties(applicationContext, bundle)
    }

    /**
     * The dialog opens only when the stored context has at least one person.
     */
    fun onClickPersonSwitcher() {
        val contextPersons = settingsRepository.getUserContext().contextPersons ?: emptyList()

        if (contextPersons.isNotEmpty()) {
            view?.showSelectPersonDialog(contextPersons)
        }
    }

    /**
     * A manual switch uses forceUpdate = false, updates only the person-level analytics properties
     * and clears every new-content indicator.
     */
    fun onSelectPersonClick(person: ContextPerson) {
        setCurrentPerson(person, forceUpdate = false)
        setUserProperties(person)
        clearAllIndicators()
    }

    private fun setUserProperties(person: ContextPerson) {
        val userId = settingsRepository.getUserContext().info?.userId
        val experiments = settingsRepository.getUserContext().experiments?.enabled
        val bundle = bundleOf(
            "currentUserId" to userId.toString(),
            "contextPersonId" to person.personId.toString(),
            "experiments" to experiments
        )
        Log.setUserProperties(applicationContext, bundle)
    }

    /**
     * Errors in the unread-count stream go to the view instead of only being printed.
     */
    private fun observeUnreadChatMessagesCount() {
        compositeDisposable.add(
            chatDispatcher.chatCache.chatsUnreadCount
                .map { it.mapUnreadChatsCount() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleUnreadChatsCount, { view?.showError(it) })
        )
    }

    /**
     * A null count is stored as 0.
     */
    private fun handleUnreadChatsCount(count: Int?) {
        newContentIndicators.updateChatsCount(count ?: 0)
    }

    /**
     * Day mode is forced when the experiment is off, or when dark mode is paid-only and the
     * payment state is false; in every other case, including missing experiments, the current mode
     * is left alone.
     */
    private fun setUiModeByExperiment(userContext: UserContextResponse) {
        val darkModeEnabled = userContext.experiments?.mobileDarkModeEnabled()
        val darkModePaidEnabled = userContext.experiments?.mobileDarkModePaidEnabled()
        when {
            darkModeEnabled == false -> {
                setDayUiMode()
            }

            darkModeEnabled == true && darkModePaidEnabled == true && !subscriptionStateProvider.getPaymentState() -> {
                setDayUiMode()
            }
        }
    }

    /**
     * Applies day mode now and stores it in settings.
     */
    private fun setDayUiMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        settingsRepository.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}
