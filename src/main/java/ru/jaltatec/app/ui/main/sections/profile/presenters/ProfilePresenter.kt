/*
 * Drives the profile screen: it loads the user context and the subscription info, stores and shows
 * them, and picks between the backend's auto-renew cancel info and the Play unsubscribe offer. It
 * also runs sign-out, the revalidation of Play purchases, the language change and the renewal
 * cancel as RxJava chains. These run on the io scheduler and deliver results on the main thread,
 * and their network calls repeat when the retry manager allows. The coroutine scope comes from the
 * lifecycle given to onAttachView and is dropped on ON_DESTROY; with no scope, the Play lookups do
 * not run.
 */
package ru.jaltatec.app.ui.main.sections.profile.presenters

import android.accounts.AccountManager
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.google.gson.Gson
import com.vk.api.sdk.VK
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.jaltatec.app.R
import ru.jaltatec.app.core.account.AccountUtils
import ru.jaltatec.app.core.fetchSupportedLanguages
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.mapLanguageTagToBackendLocaleTag
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.responses.AutoRenewCancel
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.utils.AvatarChangeProvider
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.profile.repositories.ProfileRemoteRepository
import ru.jaltatec.app.ui.main.sections.profile.views.ProfileView
import ru.ok.android.sdk.Odnoklassniki

/**
 * The profile: the user, the subscription and what can be done with them. Sign-out and the subscription repair
 * follow the older menu presenter.
 */
class ProfilePresenter(
    private val repository: ProfileRemoteRepository,
    private val settingsRepository: SettingsRepository,
    private val retryManager: RetryManager,
    private val subscriptionStateProvider: ISubscriptionStateProvider,
    private val applicationContext: Context,
) : BasePresenter<ProfileView>() {
    /**
     * Set from the lifecycle passed to onAttachView. It is null when none was passed or after
     * ON_DESTROY, and then scope?.launch runs nothing.
     */
    private var scope: CoroutineScope? = null
    /**
     * Taken from the latest loaded subscription info and kept even when null. When the backend
     * sent no cancel info, showCancelInfoDialog does nothing.
     */
    private var autoRenewCancel: AutoRenewCancel? = null
    /**
     * Created on the first attach and kept across later attaches until ON_DESTROY, so one avatar
     * subscription exists at a time.
     */
    private var avatarChanges: Disposable? = null

    override fun onAttachView(view: ProfileView, viewLifecycle: Lifecycle?) {
        super.onAttachView(view, viewLifecycle)
        scope = viewLifecycle?.coroutineScope
        // Each attach points the retry manager at the newly attached view's context.
        retryManager.context = view.context
        // The languages listed in the app's locale_config resource, collected into a set so
        // duplicates collapse.
        view.displayLanguageButton(applicationContext.resources.getXml(R.xml.locale_config).fetchSupportedLanguages().toSet())
        // the user's new avatar is shown once its upload is done
        if (avatarChanges == null) {
            // Only avatar changes for the stored userId trigger a reload, and the reload runs on
            // the main thread.
            avatarChanges = AvatarChangeProvider.avatarSubject
                .filter { it.userId == settingsRepository.userId }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loadUserContext() }
        }
        // Loads on every attach, also when the presenter outlives an earlier view.
        loadUserContext()
    }

    override fun onNewEvent(event: Lifecycle.Event) {
        super.onNewEvent(event)
        if (event == Lifecycle.Event.ON_DESTROY) {
            avatarChanges?.dispose()
            avatarChanges = null
            scope = null
        }
    }

    fun loadUserContext() {
        // The subscription info is requested only after the user context succeeds, and both arrive
        // as one pair. Each time the retry manager's observable emits, retryWhen subscribes again
        // and both requests repeat. An error from that observable ends the chain at showError.
        // doFinally hides the progress after success, error or disposal.
        compositeDisposable.add(
            repository.getUserContext()
                .flatMap { userContext -> repository.getSubscriptionInfo().map { userContext to it } }
                .subscribeOn(Schedulers.io())
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally { view?.displayProgress(false) }
                .subscribe({ (userContext, subscriptionInfo) -> showProfile(userContext, subscriptionInfo) }, { view?.showError(it) })
        )
    }

    private fun showProfile(userContext: UserContextResponse, subscriptionInfo: SubscriptionInfoResponse) {
        // Both responses are saved before display: the user context as it is, and the subscription
        // info as a Gson JSON string.
        settingsRepository.storeUserContext(userContext)
        settingsRepository.setSubscriptionInfo(Gson().toJson(subscriptionInfo))
        view?.showUserData(userContext, subscriptionStateProvider.paymentState, subscriptionInfo)
        // the backend's own renewal, else the Play subscription, which is cancelled in the store
        val autoRenewCancel = subscriptionInfo.autoRenewCancel
        this.autoRenewCancel = autoRenewCancel
        if (autoRenewCancel != null) {
            view?.showInfoCancel(autoRenewCancel)
        } else {
            // Runs only while a scope is set. The first product of the first Play purchase goes to
            // showGoogleUnsubscribe; it is null when there is no view, no service, no purchase or
            // no product.
            scope?.launch {
                val purchases = view?.subscriptionService?.getPurchasedSubscriptions()?.purchasesList
                view?.showGoogleUnsubscribe(purchases?.firstOrNull()?.products?.firstOrNull())
            }
        }
    }

    fun changeAvatar() {
        view?.pickAvatar(settingsRepository.userId)
    }

    /**
     * Clears the chat database, forgets the push token on the server and the social sign-ins, then the user and the saved account, whatever
     * those steps gave, and starts the app again at the sign-in.
     */
    fun logOut() {
        // The account is read before the steps run, so the finally block can remove it after the
        // user data is cleared.
        val account = AccountUtils.getExistingAccount(applicationContext)
        val steps = listOf(
            Completable.fromAction { DnevnikApp.dnevnikAppComponent.menuLocalRepository().clearAll() },
            repository.unregisterPushToken().retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } },
            Completable.fromAction { Odnoklassniki.getInstance().clearTokens() },
            Completable.fromAction { VK.clearAccessToken(applicationContext) },
        )
        // mergeDelayError subscribes to all four steps together and reports an error only after
        // every step ends, so one failed step does not stop the others. The cleanup in doFinally
        // runs on success, on error and on disposal, and an error is only printed.
        compositeDisposable.add(
            Completable.mergeDelayError(steps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally {
                    settingsRepository.removeUser()
                    account?.let { AccountManager.get(applicationContext).removeAccountExplicitly(it) }
                    view?.displayProgress(false)
                    view?.restartApp()
                }
                .subscribe({ }, { it.printStackTrace() })
        )
    }

    /** Has the backend validate each Play subscription of the user again, then shows the state it gives. */
    fun refreshSubscriptionInfo() {
        // With no scope nothing runs here, not even the reload.
        scope?.launch {
            // With no view, no bound service or no purchases, the list is empty. The chain then
            // completes at once and only reloads the profile.
            val purchases = view?.subscriptionService?.getPurchasedSubscriptions()?.purchasesList.orEmpty()
            // concatMapCompletable validates the purchases one after another in list order. Each
            // failure is printed and turned into completion, so the remaining purchases are still
            // validated and the profile is reloaded at the end.
            compositeDisposable.add(
                Observable.fromIterable(purchases)
                    .concatMapCompletable { purchase ->
                        repository.validatePayment(purchase.products.first(), purchase.purchaseToken)
                            .subscribeOn(Schedulers.io())
                            .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                            .ignoreElement()
                            .doOnError { it.printStackTrace() }
                            .onErrorComplete()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { loadUserContext() }
            )
        }
    }

    /** Tells the backend the language chosen, then switches the app to it. */
    fun changeBackendLanguage(language: String) {
        // The backend receives the tag as mapped by mapLanguageTagToBackendLocaleTag, while the
        // app locale is set from the unmapped tag. The app locale changes only after the backend
        // call succeeds; on error the app language stays as it was.
        compositeDisposable.add(
            repository.changeLanguage(language.mapLanguageTagToBackendLocaleTag())
                .subscribeOn(Schedulers.io())
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally { view?.displayProgress(false) }
                .subscribe({ AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language)) },
                    { view?.showError(it) })
        )
    }

    fun showCancelInfoDialog() {
        autoRenewCancel?.let { view?.showCancelInfoDialog(it.description, it.cancelAvailable) }
    }

    fun cancelRenew() {
        // On success the profile is reloaded, so autoRenewCancel and the shown subscription match
        // the backend after the cancel. No progress is shown for this call.
        compositeDisposable.add(
            repository.cancelAutoRenew()
                .subscribeOn(Schedulers.io())
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadUserContext() }, { view?.showError(it) })
        )
    }
}
