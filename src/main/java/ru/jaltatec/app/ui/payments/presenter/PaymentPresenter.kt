/*
 * Drives a subscription purchase screen: when the view is attached it shows an optional
 * additional-info page, makes sure the Play Billing client is connected and then loads
 * subscription info from the backend. That info is cached as JSON in settings, turned into
 * carousel slides and, when both monthly and yearly product ids are present, used to query the
 * store for their ProductDetails. The monthly, yearly and selected ProductDetails are shared
 * state: the select methods switch between them and buySubscription launches the billing flow with
 * the selected one. Store results come back through onPurchasesUpdated, which acknowledges,
 * validates and logs the purchases, then reloads subscription info and closes the screen. A
 * WebView JavaScript bridge can end the flow the same way, and full-screen banners are shown at
 * most once per experiment id for each presenter instance.
 */
package ru.jaltatec.app.ui.payments.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.getFirstPaidPhase
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.models.FullScreenBanner
import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo
import ru.jaltatec.app.core.networking.responses.AvailableProducts
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.payments.BillingUtils
import ru.jaltatec.app.core.payments.PaymentStateCheckerService
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.payments.data.CarouselItem
import ru.jaltatec.app.ui.payments.data.MarkCarouselItem
import ru.jaltatec.app.ui.payments.data.PlaceCarouselItem
import ru.jaltatec.app.ui.payments.data.ProPushCarouselItem
import ru.jaltatec.app.ui.payments.data.ProRatingCarouselItem
import ru.jaltatec.app.ui.payments.data.PushCarouselItem
import ru.jaltatec.app.ui.payments.data.RatingCarouselItem
import ru.jaltatec.app.ui.payments.data.SubjectCarouselItem
import ru.jaltatec.app.ui.payments.data.TrackerCarouselItem
import ru.jaltatec.app.ui.payments.repository.PaymentRepository
import ru.jaltatec.app.ui.payments.view.PaymentView

class PaymentPresenter(
    val repository: PaymentRepository,
    val retryManager: RetryManager,
    val settingsRepository: SettingsRepository,
    val applicationContext: Context,
) :
    BasePresenter<PaymentView>(), BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Last backend response, stored by handleSubscriptionInfo.
     */
    private var response: SubscriptionInfoResponse? = null
    /**
     * Built on first use, which is the init block; this presenter is registered as the
     * PurchasesUpdatedListener, so every purchase result arrives in onPurchasesUpdated.
     */
    private val billingClient by lazy {
        BillingClient.newBuilder(applicationContext).enablePendingPurchases()
            .setListener(this).build()
    }

    /**
     * Null until the store query returns both products; after that it starts as the monthly
     * product, and buySubscription and the pay button read it.
     */
    private var selectedProductDetails: ProductDetails? = null
    private var yearlyProductDetails: ProductDetails? = null
    private var monthlyProductDetails: ProductDetails? = null
    /**
     * If the client is already connected, onBillingSetupFinished will not fire again, so the info
     * is loaded here; otherwise the setup callback loads it once the connection succeeds.
     */
    override fun onAttachView(view: PaymentView, viewLifecycle: Lifecycle) {
        super.onAttachView(view, viewLifecycle)
        displayAdditionalInfoView()
        if (billingClient.connectionState != BillingClient.ConnectionState.CONNECTED) {
            billingClient.startConnection(this)
        } else {
            loadSubscriptionInfo()
        }
    }

    /**
     * Appends platformType, screenType and bannerId query parameters to the configured Android
     * link, replacing any parameters with the same names; a missing, empty or unparsable link
     * passes null to the view.
     */
    private fun displayAdditionalInfoView() {
        val androidLink = settingsRepository.userContext.additionalInfoLink?.androidLink
        val urlToShow = if (!androidLink.isNullOrEmpty()) {
            val url = androidLink.toHttpUrlOrNull()
            url?.newBuilder()?.setQueryParameter("platformType", "Android")?.setQueryParameter(
                "screenType",
                view?.screenType
            )?.setQueryParameter("bannerId", view?.bannerId ?: "")?.build()?.toString()
        } else {
            null
        }
        view?.displayAdditionalInfoView(urlToShow)
    }

    /**
     * A missing user info falls back to user id 0. doOnSuccess comes before subscribeOn, so
     * caching runs on the io thread. Each failure goes to retryManager, whose emissions decide
     * whether the request is resubscribed. doFinally hides the progress on success, on error and
     * on disposal.
     */
    fun loadSubscriptionInfo() {
        repository.getSubscriptionInfo(settingsRepository.userContext.info?.userId ?: 0)
            .doOnSuccess {
                val subscriptionInfoContainer = Gson().toJson(it)
                settingsRepository.setSubscriptionInfo(subscriptionInfoContainer)
            }
            .subscribeOn(Schedulers.io())
            .retryWhen { it.flatMap { t -> retryManager.observeRetries(t) } }
            .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                view?.displayProgress(true)
            }
            .doFinally { view?.displayProgress(false) }
            .subscribe(
                { handleSubscriptionInfo(it) },
                { handleSubscriptionInfoError(it) }
            )
            .also {
                compositeDisposable.add(it)
            }
    }


    private fun handleSubscriptionInfoError(throwable: Throwable) {
        view?.showError(throwable)
    }

    /**
     * The carousel is shown at once without waiting for the store; if either product id is null or
     * empty, the store is never queried and selectedProductDetails stays null.
     */
    private fun handleSubscriptionInfo(response: SubscriptionInfoResponse) {
        this.response = response
        if (!response.availableProducts?.monthly.isNullOrEmpty() && !response.availableProducts?.yearly.isNullOrEmpty()) {
            fetchSubscriptionInfoFromMarket(response.availableProducts)
        }
        // Null slide entries are dropped, and a null slide list becomes an empty carousel.
        view?.showCarousel(
            mapSlides(
                response.slides?.filterNotNull()
            ) ?: listOf())
    }

    /**
     * The when has no else branch, so it has to cover every Slides value; each new value needs its
     * own case here.
     */
    private fun mapSlides(slides: List<SubscriptionInfoResponse.Slides>?): List<CarouselItem>? =
        slides?.map {
            when (it) {
                SubscriptionInfoResponse.Slides.ProRating -> ProRatingCarouselItem()
                SubscriptionInfoResponse.Slides.ProPush -> ProPushCarouselItem()
                SubscriptionInfoResponse.Slides.RatingPlace -> PlaceCarouselItem()
                SubscriptionInfoResponse.Slides.Push -> PushCarouselItem()
                SubscriptionInfoResponse.Slides.Subject -> SubjectCarouselItem()
                SubscriptionInfoResponse.Slides.Rating -> RatingCarouselItem()
                SubscriptionInfoResponse.Slides.MarksAndHomeworks -> MarkCarouselItem()
                SubscriptionInfoResponse.Slides.KidTracker -> TrackerCarouselItem()
            }
        }


    /**
     * Queries both ids as subscription products in a single request; the caller has already
     * checked that neither id is empty.
     */
    private fun fetchSubscriptionInfoFromMarket(availableSubscriptions: AvailableProducts?) {
        val newSubscriptionList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .apply {
                    // setProductId and setProductType change the builder itself, so the build()
                    // inside apply is discarded and the outer build() creates the Product.
                    setProductId(availableSubscriptions?.monthly ?: "")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                }
                .build(),
            QueryProductDetailsParams.Product.newBuilder()
                .apply {
                    setProductId(availableSubscriptions?.yearly ?: "")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                }
                .build()
        )
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(newSubscriptionList)
            .build()
        // An OK result with an empty list also ends up in the error branch.
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                // Results are matched to ids by productId rather than by their position in the
                // list.
                val monthlyDetails = productDetailsList.firstOrNull {
                    it.productId == availableSubscriptions?.monthly
                }
                val yearlyDetails = productDetailsList.firstOrNull {
                    it.productId == availableSubscriptions?.yearly
                }
                // If the store returns only one of the two products, nothing is shown and no error
                // is reported.
                if (monthlyDetails != null && yearlyDetails != null) {
                    monthlyProductDetails = monthlyDetails
                    yearlyProductDetails = yearlyDetails
                    selectedProductDetails = monthlyProductDetails
                    calcYearlySubscriptionEconomy(monthlyDetails, yearlyDetails)
                    showSubscriptions()
                }
            } else {
                view?.showError(Throwable("Billing query failed: ${billingResult.debugMessage}"))
            }
        }
    }

    /**
     * Uses the price of the first paid phase, so a free trial phase does not count toward the
     * saving.
     */
    private fun calcYearlySubscriptionEconomy(
        monthlyDetails: ProductDetails?,
        yearlyDetails: ProductDetails?
    ) {
        val monthlyPrice =
            monthlyDetails?.getFirstPaidPhase()?.priceAmountMicros
        val yearlyPrice =
            yearlyDetails?.getFirstPaidPhase()?.priceAmountMicros
        // A monthly price of zero is skipped to avoid dividing by zero.
        if (monthlyPrice != null && yearlyPrice != null && monthlyPrice != 0L) {
            // The yearly price spread over 12 months. With a monthly price of 300,000,000 micros
            // and a yearly price of 2,400,000,000 micros, this is 200,000,000, so the percent is
            // (300 − 200) / 300 × 100 = 33.3, shown as 33.
            val yearlyPricePerMonth = yearlyPrice.toDouble() / 12
            val percent = (monthlyPrice - yearlyPricePerMonth) / monthlyPrice * 100
            // The percent can be negative: for a monthly price of 100 and a yearly price of 1300,
            // the monthly share is about 108.33, giving −8.33, which toInt truncates toward zero
            // to −8.
            Handler(Looper.getMainLooper()).post {
                view?.showYearlySubscriptionEconomy(percent.toInt())
            }
        }
    }


    private fun showSubscriptions() {
        // Posted to the main thread; the trial flag is read from the cached subscription info each
        // time.
        Handler(Looper.getMainLooper()).post {
            view?.showMonthlySubscriptionDetails(monthlyProductDetails, getTrialState())
            view?.showYearlySubscriptionDetails(yearlyProductDetails, getTrialState())
            view?.showPayButton(
                yearlyProductDetails,
                monthlyProductDetails,
                selectedProductDetails,
                getTrialState()
            )
        }
    }

    /**
     * With no cached subscription info, accountHold is not true, so the purchase goes ahead.
     */
    fun checkAccountOnHoldAndBuySubscription() {
        val userInfo = settingsRepository.subscriptionInfo?.userInfo
        if (userInfo?.accountHold() == true) {
            view?.showAccountHoldWarning()
        } else {
            buySubscription()
        }
    }

    /**
     * Fails early if the store query has not filled selectedProductDetails.
     */
    fun buySubscription() {
        if (selectedProductDetails == null) {
            view?.showError(Throwable("Product details not available"))
            return
        }
        // Берём первое предложение из subscriptionOfferDetails, у которого есть offerToken
        val offerDetails = selectedProductDetails?.subscriptionOfferDetails?.firstOrNull {
            it.offerToken != null
        }
        if (offerDetails == null) {
            view?.showError(Throwable("No valid subscription offers found"))
            return
        }
        // Builds a flow for the one selected product and its offer token, and BillingUtils.pay
        // starts it from the view's Activity.
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(selectedProductDetails!!)
                        .setOfferToken(offerDetails.offerToken)
                        .build()
                )
            )
            .build()
        BillingUtils.pay(
            "subscriptions",
            billingClient,
            view?.context!! as Activity,
            billingFlowParams
        )
    }

    /**
     * Only switches the selection and redraws the pay button; before the store query finishes, the
     * selection becomes null.
     */
    fun selectYearSubscription() {
        selectedProductDetails = yearlyProductDetails
        view?.showPayButton(
            yearlyProductDetails,
            monthlyProductDetails,
            selectedProductDetails,
            getTrialState()
        )
    }

    fun selectMonthSubscription() {
        selectedProductDetails = monthlyProductDetails
        view?.showPayButton(
            yearlyProductDetails,
            monthlyProductDetails,
            selectedProductDetails,
            getTrialState()
        )
    }

    /**
     * False when no subscription info is cached yet.
     */
    private fun getTrialState(): Boolean {
        return settingsRepository.subscriptionInfo?.userInfo?.subscriptionState?.trialAlreadyUsed
            ?: false
    }

    /**
     * The service start and the user-property update run only while the view has a context.
     */
    fun purchaseSuccess(purchases: List<Purchase>?) {
        view?.context?.let {
            PaymentStateCheckerService.start(it)
            Log.setUserProperties(it, Bundle())
        }

        // Holds the purchases that are not yet acknowledged.
        val acknowledged = purchases?.filter { !it.isAcknowledged }
        if (!purchases.isNullOrEmpty() && !acknowledged.isNullOrEmpty()) {
            // If at least one purchase is unacknowledged, acknowledgePurchases receives the full
            // list.
            acknowledgePurchases(purchases)
        }
        // A null list skips validation and logging.
        purchases?.forEach { purchase ->
            validatePurchase(purchase)
            logPurchase(purchase)
        }

    }

    /**
     * Sends one backend validation per product id in the purchase, and each success calls
     * refreshSubscriptionState. A failure is only printed, so the screen stays open.
     */
    private fun validatePurchase(purchase: Purchase) {
        purchase.products.forEach {
            repository.validatePayment(it, purchase.purchaseToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.displayProgress(true) }
                .doFinally {
                    view?.displayProgress(false)
                }
                .subscribe(
                    { refreshSubscriptionState() },
                    { error -> error.printStackTrace() }
                )
                .also { compositeDisposable.add(it) }
        }
    }

    /**
     * The type is "trial" whenever trialAlreadyUsed is not true, including when no subscription
     * info is cached.
     */
    private fun logPurchase(purchase: Purchase) {
        val subscriptionState =
            settingsRepository.subscriptionInfo?.userInfo?.subscriptionState
        val paymentType =
            if (subscriptionState?.trialAlreadyUsed != true) {
                "trial"
            } else {
                "payment"
            }
        // Logs one event per product id, and only while the view has a context.
        purchase.products.forEach {
            val bundle = bundleOf(
                "type" to paymentType,
                "product" to it,
                "screen" to "javaClass"
            )
            view?.context?.let { context ->
                Log.logPurchase(
                    context,
                    bundle
                )
            }
        }
    }

    /**
     * Caches the fresh info, then closes the screen in doFinally, so the screen closes even when
     * the request fails. This request has no retries and no progress indicator.
     */
    private fun refreshSubscriptionState() {
        repository.getSubscriptionInfo(settingsRepository.userContext.info?.userId ?: 0)
            .doOnSuccess {
                val subscriptionInfoContainer = Gson().toJson(it)
                settingsRepository.setSubscriptionInfo(subscriptionInfoContainer)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view?.closeSelf() }
            .subscribe(
                { },
                { it.printStackTrace() }
            )
            .also { compositeDisposable.add(it) }
    }

    /**
     * Banners are considered only when no additional-info link is configured; the banner's trigger
     * is compared with the enum constant's name, and the banner is shown only after its image has
     * been preloaded.
     */
    fun checkFullScreenBannerShownTrigger(trigger: FullScreenBanner.ShownTrigger) {
        if (settingsRepository.userContext.additionalInfoLink?.androidLink.isNullOrEmpty()) {
            val fullScreenBannerInfo = settingsRepository.userContext.fullScreenBanner
            val banner = fullScreenBannerInfo?.banner
            if (fullScreenBannerInfo != null && banner != null && banner.triggerToShow == trigger.name) {
                if (settingsRepository.getFullScreenBannerImagePreloaded(banner.image ?: "")) {
                    showFullScreenBanner(fullScreenBannerInfo)
                }
            }
        }
    }

    /**
     * The experiment id is the key for the once-only check, and a banner with a null id is never
     * shown.
     */
    private fun showFullScreenBanner(fullScreenBannerInfo: FullScreenBannerInfo) {
        val bannerId = fullScreenBannerInfo.experimentId
        if (bannerId != null && !shownBanners.contains(bannerId)) {
            shownBanners.add(bannerId)
            trackFullScreenBannerShown(bannerId)
            view?.showFullScreenBanner(fullScreenBannerInfo)
        }
    }

    /**
     * Nothing is read from the result, so there is no observeOn; failures are retried through
     * retryManager or printed.
     */
    private fun trackFullScreenBannerShown(bannerExperimentId: String) {
        repository.trackFullScreenBannerShown(bannerExperimentId)
            .subscribeOn(Schedulers.io())
            .retryWhen { it.flatMap { t -> retryManager.observeRetries(t) } }
            .subscribe(
                { },
                { it.printStackTrace() }
            )
            .also { compositeDisposable.add(it) }
    }

    /**
     * Reconnects to the billing service until maxConnectionCount attempts are used up,
     * then reports a connection error.
     */
    override fun onBillingServiceDisconnected() {
        // Up to 10 reconnects are allowed between successful setups: the 11th consecutive
        // disconnect finds the counter at 10 and shows the error.
        if (tryToConnectCounter < maxConnectionCount) {
            tryToConnectCounter++
            billingClient.startConnection(this)
        } else {
            view?.showBillingConnectionError()
        }
    }

    /**
     * Called to notify that setup is complete.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        // A non-OK setup result does nothing here: it shows no error and makes no retry.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // Resetting the counter gives later disconnects a full set of attempts again.
            tryToConnectCounter = 0
            loadSubscriptionInfo()
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Any non-OK code, including a user cancellation, goes to handlePurchaseError.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            purchaseSuccess(purchases)
        } else {
            handlePurchaseError(result.responseCode)
        }
    }

    private fun handlePurchaseError(responseCode: Int) {
        view?.showPurchaseError(responseCode)
        // Passes the response code and the stored user id to the view's error logging.
        view?.logError(responseCode, settingsRepository.userId)
    }

    private fun acknowledgePurchases(purchases: List<Purchase>) {
        // Each purchase is acknowledged by its token, and the empty callback ignores the result;
        // map is used only for this side effect.
        val acknowledge = { i: Purchase ->
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(i.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) {

            }
            Unit
        }
        purchases.map(acknowledge)
    }

    /**
     * Works the same way as refreshSubscriptionState: it caches the info, then closes the screen
     * whether or not the request succeeds.
     */
    private fun reLoadSubscriptionInfoAndFinish() {
        repository.getSubscriptionInfo(settingsRepository.userContext.info?.userId ?: 0)
            .doOnSuccess {
                val subscriptionInfoContainer = Gson().toJson(it)
                settingsRepository.setSubscriptionInfo(subscriptionInfoContainer)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view?.closeSelf() }
            .subscribe(
                { },
                { it.printStackTrace() }
            )
            .also { compositeDisposable.add(it) }
    }

    /**
     * A single bridge instance; as an inner class it reaches the presenter's view and private
     * methods.
     */
    val jsHandler = JavaScriptInterface()

    /**
     * WebView calls these methods on its own bridge thread, not the main thread; what they do is posted to the main thread.
     */
    inner class JavaScriptInterface {
        @JavascriptInterface
        fun flowEnded(changesExists: Boolean) {
            // When nothing changed, flowEnded leaves the WebView and the screen as they are.
            if (changesExists) {
                Handler(Looper.getMainLooper()).post { reLoadSubscriptionInfoAndFinish() }
            }
        }

        @JavascriptInterface
        fun closeWebView(changesExists: Boolean) {
            // Closing with changes reloads subscription info before the screen closes; closing
            // without changes closes at once.
            if (changesExists) {
                Handler(Looper.getMainLooper()).post { reLoadSubscriptionInfoAndFinish() }
            } else {
                Handler(Looper.getMainLooper()).post { view?.closeSelf() }
            }
        }
    }

    /**
     * Experiment ids of banners already shown by this presenter instance.
     */
    private val shownBanners = mutableSetOf<String>()

    /**
     * Reconnect attempts since the last OK setup, compared with maxConnectionCount.
     */
    private var tryToConnectCounter = 0

    private val maxConnectionCount = 10

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this connection
     * starts only after every field above, including the counter and the banner set, is
     * initialized.
     */
    init {
        billingClient.startConnection(this)
    }
}
