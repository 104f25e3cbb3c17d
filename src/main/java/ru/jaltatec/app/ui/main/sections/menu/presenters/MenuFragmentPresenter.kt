/*
 * Drives the side-menu screen: it loads the user context, changes the server-side language, builds
 * support e-mails, revalidates store subscriptions and logs the user out. Each network action
 * reads the access token from Storage inside an RxJava Single, runs on the io scheduler, retries
 * through retryManager, toggles the view's progress indicator and reports back on the main thread.
 * Loaded user contexts are written to Storage, and the selected person is picked from them before
 * the view is updated. Every subscription is added to compositeDisposable inherited from
 * NetworkingPresenter, while most helpers only format text for the support e-mail body.
 */
package ru.jaltatec.app.ui.main.sections.menu.presenters

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.android.billingclient.api.Purchase
import com.vk.api.sdk.VK

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Locale

import ru.jaltatec.app.R
import ru.jaltatec.app.core.account.AccountUtils
import ru.jaltatec.app.core.fragments.NetworkingPresenter
import ru.jaltatec.app.core.networking.responses.Avatar
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.payments.BillingUtils
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.CultureCode
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.menu.repositories.MenuLocalRepository
import ru.jaltatec.app.ui.main.sections.menu.repositories.MenuRemoteRepository
import ru.jaltatec.app.ui.main.sections.menu.views.MenuFragmentView
import ru.ok.android.sdk.Odnoklassniki

class MenuFragmentPresenter constructor(val view: MenuFragmentView,
                                val remoteRepository: MenuRemoteRepository,
                                val localRepository: MenuLocalRepository): NetworkingPresenter(view) {

    var account: Account? = null

    /**
     * Injection runs first so injected members exist before any method is called; account stays
     * null when the view has no context.
     */
    init {
        DnevnikApp.dnevnikAppComponent.inject(this)
        account = view.context?.let { AccountUtils.getStoredAccount(it) }
    }

    fun loadUserContext() {
        // Because fromCallable sits before subscribeOn, the token is read on the io thread, and a
        // retry resubscribes and reads it again.
        val disposable = Single.fromCallable { Storage.getAccessToken() }
                .flatMap {
                    remoteRepository.getUserContext(it)
                }
                .subscribeOn(Schedulers.io())
                .retryWhen { flowable -> flowable.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.displayProgress(true)
                }
                .doFinally {
                    view.displayProgress(false)
                }
                .subscribe({
                    handleUserContext(it)
                }, {
                    handleUserContextError(it)
                })
        compositeDisposable.add(disposable)
    }

    private fun handleUserContext(userContext: UserContextResponse) {
        // The context is stored before the person is chosen and before display, so the view shows
        // data whose selected person has already been resolved.
        Storage.storeUserContext(userContext)
        setOrUpdateCurrentPerson(userContext)
        view.displayUserData(userContext)
    }

    private fun handleUserContextError(throwable: Throwable) {
        view.showError(throwable)
    }

    fun changeLocale(cultureCode: CultureCode) {
        // The user id is read once on the calling thread, while the token is read later inside the
        // chain.
        val userId = Storage.getUserId()

        val disposable = Single.fromCallable { Storage.getAccessToken() }
                .flatMap { accessToken: String ->
                    remoteRepository.changeLanguage(accessToken, userId, cultureCode.locale)
                }
                .subscribeOn(Schedulers.io())
                .retryWhen { flowable -> flowable.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.displayProgress(true) }
                .doFinally { view.displayProgress(false) }
                .subscribe({
                    handleChangeLang(it, cultureCode)
                }, {
                    handleChangeLangErr(it)
                })
        compositeDisposable.add(disposable)
    }

    private fun handleChangeLang(response: BaseResponse, cultureCode: CultureCode) {
        // The response body is not inspected; reaching here means the request succeeded, and only
        // then does the view switch to the language of the chosen culture code.
        view.setNewLocale(cultureCode.language)
    }

    private fun handleChangeLangErr(throwable: Throwable) {
        throwable.printStackTrace()
        view.showError(throwable)
    }

    private fun setOrUpdateCurrentPerson(userContext: UserContextResponse) {
        // Persons with a reporting period are preferred; if none have one, all persons are used,
        // e.g. three persons with no reporting period leave all three as candidates.
        var persons: List<ContextPerson>? =
                ( userContext.contextPersons)?.filter { it.hasReportingPeriod() }
        if (persons == null || persons.isEmpty())
            persons = userContext.contextPersons

        // A user without context persons (a teacher) has no person to select.
        if (!persons.isNullOrEmpty()) setCurrentPerson(persons)
    }

    private fun setCurrentPerson(persons: List<ContextPerson>) {
        // A stored selection is kept only if it equals a candidate; with no stored selection, a
        // null personId, or no match, the first candidate is remembered. A match writes nothing.
        val selectedPerson = Storage.getSelectedPerson()
        if (selectedPerson == null || selectedPerson.personId == null) {

            val person =  (persons.first())
            Storage.rememberSelectedPerson(person)

        } else {
            var found: ContextPerson? = null
            for (person in persons) {
                if (person == selectedPerson) {
                    found = person
                    break
                }
            }
            if (found == null)
                Storage.rememberSelectedPerson(persons.first())
        }
    }

    fun sendSupportEmail(problemDetails: String) {
        // ACTION_SENDTO with a mailto URI limits the handlers to e-mail apps; with no context the
        // address is null and startActivity is skipped by the safe call.
        val intent = Intent(Intent.ACTION_SENDTO,
            Uri.fromParts(
                "mailto", view.context?.getString(R.string.support_email), null))

        intent.putExtra(Intent.EXTRA_SUBJECT,
            view.context?.getString(R.string.support_email_subject))

        intent.putExtra(Intent.EXTRA_TEXT,
            getSupportEmailBody(problemDetails))

        view.context?.startActivity(Intent.createChooser(intent,
            view.context?.getString(R.string.support_email_subject)))
    }

    private fun getSupportEmailBody(problemDetails: String): String {
        // Sections are joined in a fixed order: the user's text, a separator line from resources,
        // device, time zone, app, user, person, store purchases and backend billing.
        return "Опишите проблему:\n$problemDetails\n\n${view.context?.getString(R.string.support_email_dont_delete_below)}\n " +
                "\n${getDeviceInfo()}" +
                "\n${getTimeZoneInfo()}" +
                "\n${getAppInfo()}" +
                "\n${getUserInfo()}" +
                "\n${personInfo()}" +
                "\n${getStoreSubscriptionInfo()}" +
                "\n\n${getServerSubscriptionInfo()}"
    }

    private fun personInfo():String{
        // The stored context is fetched for each field; any null link in the chain prints the
        // literal text null rather than failing.
        return "\nSelected person: "+ Storage.getUserContext()?.lastSelectedPerson()?.fullName+"\n"+
                "UserId: "+Storage.getUserContext()?.lastSelectedPerson()?.userId+"\n"+
                "GroupID: "+Storage.getUserContext()?.lastSelectedPerson()?.group?.id+"\n"+
                "SchoolID: "+Storage.getUserContext()?.lastSelectedPerson()?.school?.id+"\n"
    }

    private fun getUserInfo(): String {
        // Unlike personInfo, the stored user context is not null-checked here; only info is.
        return "UserID: ${Storage.getUserContext().info?.userId}\n " +
                "Name: ${Storage.getUserContext().info?.fullName}"
    }

    private fun getAppInfo(): String {
        return "Application: ${view.context?.getString(R.string.app_name)}, 4.0.5 (88)\n"
    }

    private fun getDeviceInfo(): String {
        return "Phone: ${Build.BRAND} / ${Build.DEVICE} / ${Build.MODEL}\n " +
                "OS: ${Build.VERSION.CODENAME} ${Build.VERSION.RELEASE} ${Build.VERSION.SDK_INT}\n"
    }

    private fun getServerSubscriptionInfo(): String {
        return "BackendBilling: ${DnevnikApp.instance.getSubscriptionInfo()}\n"
    }

    private fun getTimeZoneInfo(): String {
        val calendar = Calendar.getInstance()
        // The zone appears twice: as the Java display name for the default locale and as the "z"
        // pattern produced by DateFormat.
        val displayName = calendar.timeZone.getDisplayName(Locale.getDefault())
        val dateFormat = "z"
        val name = DateFormat.dateFromTimestamp(calendar.timeInMillis, dateFormat)
        return " TimeZoneInfo: ${DateFormat.dateFromTimestamp(calendar.timeInMillis / 1000, "yyyy-MM-dd HH:mm:ss")}, $displayName, $name"
    }

    private fun getStoreSubscriptionInfo(): String {
        val context = view.context
        val stringBuilder = StringBuilder("StoreInfo:\n ")
        // Purchases are listed only when the view's context is a BillingActivity; otherwise the
        // section holds just its header.
        if (context is BillingActivity) {
            val purchasedSubscriptions = BillingUtils.getPurchasedSubscriptions(context.billingClient)

            for (purchase in purchasedSubscriptions) {
                stringBuilder.append(purchase.toString())
            }
        }

        // Cut the purchase token out of the report
        val indexOfToken = stringBuilder.indexOf("purchaseToken")
        // The search starts at indexOfToken, so a missing token gives -1 and fails the first test.
        val indexOfComma = stringBuilder.indexOf(",", indexOfToken)
        if (indexOfToken >= 0 && indexOfToken < indexOfComma) {
            // Removes text from "purchaseToken" up to but not including the next comma, so "a,
            // purchaseToken=x, b" becomes "a, , b"; only the first occurrence is touched, and
            // nothing is cut when no comma follows.
            stringBuilder.delete(indexOfToken, indexOfComma)
        }

        return stringBuilder.toString()
    }

    fun refreshSubscriptionInfo() {
        val context = view.context
        if (context is BillingActivity) {
            val purchasedSubscriptions = BillingUtils.getPurchasedSubscriptions(context.billingClient)
            // Each purchase starts its own validation request, with its own progress toggling.
            for (purchase in purchasedSubscriptions) {
                validatePurchase(purchase)
            }
        }
    }

    fun avatarChanged(avatar: Avatar){
        val userContext = Storage.getUserContext()
        // The view is redrawn from the stored context only when the changed avatar belongs to the
        // logged-in user.
        if (userContext.info?.userId == avatar.userId){
            view.displayUserData(userContext)
        }
    }

    private fun validatePurchase(purchase: Purchase) {
        // The success value is ignored; failures are only printed, so the user sees nothing when
        // validation fails.
        val disposable = Single.fromCallable { Storage.getAccessToken() }
                .flatMap { adi ->
                    api.validatePayment(
                            adi,
                            purchase.sku,
                            purchase.purchaseToken)
                }
                .subscribeOn(Schedulers.io())
                .retryWhen { flowable -> flowable.flatMap { retryManager.observeRetry(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.displayProgress(true)
                }
                .doFinally {
                    view.displayProgress(false)
                }
                .subscribe({
                    // no op
                }, {
                    handleSubscriptionError(it)
                })
        compositeDisposable.add(disposable)
    }

    private fun handleSubscriptionError(it: Throwable?) {
        it?.printStackTrace()
    }

    fun logOut() {
        val clearChat = Single.fromCallable { removeChatData() }
        // toSingleDefault turns the unregister Completable into a Single so it can be zipped with
        // the other steps; only this step retries.
        val clearPushToken = Single.fromCallable { Storage.getAccessToken() }
                .flatMap { api.unregisterPushToken(it).toSingleDefault("") }
                .retryWhen { flowable -> flowable.flatMap { retryManager.observeRetry(it) } }
        val logoutOK = Single.fromCallable { Odnoklassniki.getInstance().clearTokens() }
        val logoutVk = Single.fromCallable {
            view.context?.let { VK.clearAccessToken(it) }
        }

        // zip subscribes to all four steps and ignores their results; if one fails, the others are
        // disposed and the error goes to the empty handler.
        val disposable = Single.zip(arrayListOf(clearChat,
                clearPushToken,
                logoutOK,
                logoutVk), { Unit })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.displayProgress(true) }
                .doFinally {
                    view.displayProgress(false)
                    // View logout runs in doFinally, so the user is logged out locally whether the
                    // cleanup succeeded, failed or was disposed.
                    view.logOut()
                }
                .subscribe({ }, { })

        compositeDisposable.add(disposable)
    }

    private fun removeChatData() {
        // Called on the io scheduler from logOut, so the local repository is cleared off the main
        // thread.
        localRepository.clearAll()
    }
}
