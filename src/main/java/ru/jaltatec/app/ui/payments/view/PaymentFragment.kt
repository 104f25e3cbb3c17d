/*
 * Shows a subscription purchase screen with a looping carousel of promo items, year and month
 * tariff toggles, a pay button whose text depends on the chosen tariff and trial state, and an
 * optional WebView that takes the place of the scroll and pay area when a link is given. The
 * fragment is a passive view: it gets a PaymentPresenter injected, passes taps to it, and the
 * presenter calls back through PaymentView methods such as showCarousel, showPayButton and
 * showError. onViewCreated must bind the view before initViews and before the presenter attaches,
 * because every UI method reaches the views only through viewBinding. onDestroyView clears
 * viewBinding, so callbacks that arrive after that do nothing. Back presses step back through the
 * WebView history first and only then pop the screen.
 */
package ru.jaltatec.app.ui.payments.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.common.math.IntMath
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.transitionseverywhere.ChangeText
import java.util.Currency
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.ceil
import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.core.doOnApplyWindowInsets
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.getFirstPaidPhase
import ru.jaltatec.app.core.networking.models.FullScreenBanner
import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo
import ru.jaltatec.app.core.nonConfigurationInstance
import ru.jaltatec.app.core.openUrl
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.di.components.DaggerPaymentScreenComponent
import ru.jaltatec.app.core.di.components.PaymentScreenComponent
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.FragmentPaymentBinding
import ru.jaltatec.app.ui.payments.data.CarouselItem
import ru.jaltatec.app.ui.payments.data.ProPushCarouselItem
import ru.jaltatec.app.ui.payments.data.ProRatingCarouselItem
import ru.jaltatec.app.ui.payments.presenter.PaymentPresenter

class PaymentFragment : CoreFragment(R.layout.fragment_payment), PaymentView {

    /**
     * Built once from the application context and held by nonConfigurationInstance; it is null
     * when there is no context yet, and then onCreate skips injection.
     */
    private val component: PaymentScreenComponent? by nonConfigurationInstance {
        context?.applicationContext?.let { DaggerPaymentScreenComponent.factory().create(it) }
    }

    @Inject
    lateinit var presenter: PaymentPresenter
    /**
     * A field of the fragment rather than of the view, so the same adapter and its list are
     * attached again each time initRecyclerView runs for a new view.
     */
    val adapter = CarouselAdapter()
    var viewBinding: FragmentPaymentBinding? = null
    override val name: String = "PaymentScreen"
    /**
     * Index into the carousel list (0 until size) of the last page the carousel settled on; the
     * scroll listener sets it, and the pay tap logs it only when it is not 0.
     */
    private var lastVisibleScreenPartIndex = 0
    private val args: PaymentFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component?.inject(this)
        // addCallback(this) ties the callback to the fragment's lifecycle. When the view is gone,
        // canGoBack yields null, which is not true, so the screen closes.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            if (viewBinding?.additionalInfoView?.canGoBack() == true) {
                viewBinding?.additionalInfoView?.goBack()
            } else {
                closeSelf()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentPaymentBinding.bind(view)
        initViews()
        // The presenter attaches only after the views, listeners and adapter are ready, so its
        // first callbacks find them in place.
        presenter.onAttachView(this, lifecycle)
        presenter.checkFullScreenBannerShownTrigger(FullScreenBanner.ShownTrigger.PaymentScreen)
    }

    private fun initViews() {
        initRecyclerView()

        viewBinding?.apply {
            yearTariffButton.setOnClickListener {
                Log.logViewAction(this@PaymentFragment, it)
                onYearTariffSelected()
            }
            monthTariffButton.setOnClickListener {
                Log.logViewAction(this@PaymentFragment, it)
                onMonthTariffSelected()
            }
            payButton.setOnClickListener {
                // The purchase check starts before logging, and a scroll is logged only if the
                // user had moved off the first carousel item.
                presenter.checkAccountOnHoldAndBuySubscription()
                Log.logViewAction(this@PaymentFragment, it)
                if (lastVisibleScreenPartIndex != 0)
                    Log.logScroll(requireContext(), this@PaymentFragment, lastVisibleScreenPartIndex)
            }
            closeIcon.setOnClickListener {
                Log.logViewAction(this@PaymentFragment, it)
                closeSelf()
            }
            // The WebView adds both the top and bottom system insets to its original padding,
            // while the root below adds only the top inset.
            additionalInfoView.doOnApplyWindowInsets { v, insets, padding ->
                v.updatePadding(
                    top = padding.top + insets.systemWindowInsetTop,
                    bottom = padding.bottom + insets.systemWindowInsetBottom
                )
            }
            paymentFragmentRoot.doOnApplyWindowInsets { v, insets, padding ->
                v.updatePadding(top = padding.top + insets.systemWindowInsetTop)
            }
            initAdditionalInfoView(additionalInfoView)
        }
    }

    private fun initAdditionalInfoView(view: WebView) {
        view.settings.apply {
            // This is a static switch, so it applies to every WebView in the process, not just
            // this one.
            WebView.setWebContentsDebuggingEnabled(false)
            javaScriptEnabled = true
        }
        // Exposes presenter.jsHandler to pages loaded here as the global JavaScript object
        // MobileFunction; with JavaScript enabled, the page can call into the presenter.
        view.addJavascriptInterface(presenter.jsHandler, "MobileFunction")
    }

    override fun displayAdditionalInfoView(link: String?) {
        viewBinding?.additionalInfoView?.apply {
            // A null or empty link hides the WebView and shows the scroll and pay container; a
            // non-empty link does the opposite.
            setVisibility(!link.isNullOrEmpty())
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
            if (link != null) {
                loadUrl(link)
                // Each call installs a new client bound to this link, so the progress check
                // compares against the most recent link.
                initClient(this, link)
            }
        }
        viewBinding?.scroll?.setVisibility(link.isNullOrEmpty())
        viewBinding?.payContainer?.setVisibility(link.isNullOrEmpty())
    }

    private fun initClient(view: WebView, link: String) {
        view.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Progress is shown only when the URL matches the loaded link exactly, and hidden
                // when any page finishes, so a link that redirects still hides it.
                if (url == link) displayProgress(true)
            }

            // Progress is hidden on every finished page, including any intermediate page in a
            // redirect chain.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                displayProgress(false)
            }
        }
    }

    override fun getScreenType(): String {
        // Both values come straight from the navigation arguments; bannerId may be null.
        return args.callingScreenName
    }
    override fun getBannerId(): String? {
        return args.bannerId
    }

    override fun showCarousel(carouselItems: List<CarouselItem>) {
        viewBinding?.apply {
            adapter.submitList(carouselItems) {
                // Start from the middle of the adapter; if there are pro items,
                // scroll forward to the first of them
                var initialPosition = Int.MAX_VALUE / 2
                // The search loop runs only when the list holds at least one pro item of either
                // type.
                if (carouselItems.filterIsInstance<ProPushCarouselItem>().isNotEmpty() ||
                        carouselItems.filterIsInstance<ProRatingCarouselItem>().isNotEmpty()) {
                    var item = adapter.getCarouselItem(initialPosition)
                    while (item !is ProPushCarouselItem && item !is ProRatingCarouselItem) {
                        item = adapter.getCarouselItem(++initialPosition)
                    }
                }
                carouselRecyclerView.scrollToPosition(initialPosition)

                pageIndicatorView.apply {
                    // Для четного числа элементов показываем на одну точку больше
                    setVisibleDotCount(if (carouselItems.size % 2 == 0)
                        carouselItems.size + 1
                    else
                        carouselItems.size)
                    setDotCount(carouselItems.size)
                    // Maps the adapter position to a list index. With three items and no pro item,
                    // 1073741823 mod 3 is 0, so the first dot is lit; with four items it is 3.
                    setCurrentPosition(abs(IntMath.mod(initialPosition, carouselItems.size)))
                }
            }
        }
    }

    private fun initRecyclerView() {
        viewBinding?.apply {
            // The snap helper settles on one item per fling, which makes the first completely
            // visible item the current page.
            PagerSnapHelper().attachToRecyclerView(carouselRecyclerView)
            carouselRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Reacts only once scrolling has settled, so intermediate positions during a
                    // fling are ignored.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                    val itemsCount = adapter.currentList.size
                    if (position == RecyclerView.NO_POSITION || itemsCount == 0) return
                    // Folds the large adapter position into the list, for example position
                    // 1073741825 with three items gives 2.
                    val currentItem = IntMath.mod(position, itemsCount)
                    pageIndicatorView.setCurrentPosition(currentItem)
                    lastVisibleScreenPartIndex = currentItem
                }
            })
            carouselRecyclerView.adapter = adapter
        }
    }

    override fun showError(throwable: Throwable) {
        // The fallback text is used only when the message is null, not when it is empty.
        val message = throwable.message ?: getString(R.string.unknown_error)
        // Returns without a snackbar when the view has already been destroyed.
        Snackbar.make(
            viewBinding?.paymentFragmentRoot ?: return,
            message,
            Snackbar.LENGTH_LONG
        ).show()
    }

    override fun showPurchaseError(responseCode: Int) {
        showError(Throwable(mapCodeToMessage(responseCode)))
    }

    /**
     * The mapped message goes only to Crashlytics, tagged with the user id, and is not shown to
     * the user.
     */
    override fun logError(responseCode: Int, userId: Long) {
        val errorMessage = mapCodeToMessage(responseCode)
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setUserId(userId.toString())
        crashlytics.log(errorMessage)
    }

    override fun showBillingConnectionError() {
        showError(Throwable(getString(R.string.billing_connection_lost)))
    }

    /**
     * Only these four codes get specific text; any other code, OK included, falls back to
     * contact_support.
     */
    private fun mapCodeToMessage(responseCode: Int): String {
        return when(responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> getString(R.string.you_cancell_payment)
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> getString(R.string.network_error_check_connection)
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> getString(R.string.purchase_error_contact_support)
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> getString(R.string.playmarket_uanavailable)
            else -> getString(R.string.contact_support)
        }
    }

    override fun displayProgress(visibility: Boolean) {
        viewBinding?.progress?.setVisibility(visibility)
    }

    @SuppressLint("SetTextI18n")
    override fun showYearlySubscriptionDetails(details: ProductDetails?, trialWasUsed:Boolean) {
        details?.let { productDetails ->
            getFirstPaidPhase(productDetails)?.let {
                val skuCurrency = Currency.getInstance(it.priceCurrencyCode)

                // priceAmountMicros is the price in millionths of the currency unit, so 2990000000
                // micros gives 2990.00.
                val price = it.priceAmountMicros.toDouble() / 1000000
                val monthlyPrice = price / 12
                val monthlyPriceFormatted = String.format("%.2f", ceil(monthlyPrice))
                val priceFormatted = String.format("%.2f", price)

                viewBinding?.apply {
                    yearGroup.setVisibility(true)

                    yearPrice.text = "$priceFormatted ${skuCurrency.symbol}"
                    // The yearly row shows one total price and its label, and the separate total
                    // line stays hidden.
                    yearTotalPrice.setVisibility(false)
                    yearPriceLabel.text = getString(R.string.year)
                }
                // Every arrival of yearly details also selects the yearly tariff and notifies the
                // presenter, which makes yearly the default choice.
                onYearTariffSelected()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showMonthlySubscriptionDetails(details: ProductDetails?, trialWasUsed: Boolean) {
        details?.let { productDetails ->
            getFirstPaidPhase(productDetails)?.let {
                val skuCurrency = Currency.getInstance(it.priceCurrencyCode)
                // Unlike the yearly path, showing monthly details does not change the selection.
                val price = it.priceAmountMicros.toDouble() / 1000000
                val priceFormatted = String.format("%.2f", price)

                viewBinding?.apply {
                    monthGroup.setVisibility(true)

                    monthPrice.text = "$priceFormatted ${skuCurrency.symbol}"
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showYearlySubscriptionEconomy(economy: Int) {
        viewBinding?.apply {
            discount.text = getString(R.string.benefit_n, economy)
        }
    }

    /**
     * The presenter learns of the choice before the toggles are updated, and each choice unchecks
     * the other toggle so exactly one stays checked.
     */
    private fun onYearTariffSelected() {
        presenter.selectYearSubscription()
        viewBinding?.apply {
            monthTariffButton.isChecked = false
            yearTariffButton.isChecked = true
        }
    }

    private fun onMonthTariffSelected() {
        presenter.selectMonthSubscription()
        viewBinding?.apply {
            monthTariffButton.isChecked = true
            yearTariffButton.isChecked = false
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showPayButton(
        yearly: ProductDetails?,
        monthly: ProductDetails?,
        selected: ProductDetails?,
        trialWasUsed: Boolean
    ) {
        // A tariff tapped before the prices came has nothing to show yet.
        if (yearly == null || monthly == null) return
        // Null when the product has no paid phase, and the formatting below then shows 0.00.
        val monthlyPrice = monthly?.let { getFirstPaidPhase(it)?.priceAmountMicros?.toDouble() }
        val yearlyPrice = yearly?.let { getFirstPaidPhase(it)?.priceAmountMicros?.toDouble() }

        viewBinding?.apply {
            payButton.setVisibility(true)
            paySubtitle.setVisibility(true)
            payDescription.setVisibility(true)

            ChangeText().apply {
                setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN)
            }
            // The label offers the free trial only while trialWasUsed is false.
            val buttonText = getString(if (trialWasUsed) R.string.subscribe else R.string.try_free_30_days)
            val yearlyPriceFormatted = String.format("%.2f", (yearlyPrice ?: 0.0) / 1000000)
            val monthlyPriceFormatted = String.format("%.2f", (monthlyPrice ?: 0.0) / 1000000)
            // Without a paid phase there is no currency, and the price shows without a symbol.
            val subtitleCurrency = yearly?.let { getFirstPaidPhase(it)?.priceCurrencyCode }?.let { Currency.getInstance(it) }
            var subtitleText = ""

            // selected is compared with == to both products; if it equals neither, the subtitle
            // stays empty.
            if (selected == yearly) {
                if (!trialWasUsed)
                    // With the trial unused and yearly at 2990000000 micros, the price argument is
                    // "2990.00" followed by the currency symbol, trimmed when there is no symbol.
                    subtitleText = getString(R.string.than_s_a_year, "$yearlyPriceFormatted ${subtitleCurrency?.symbol.orEmpty()}".trim())
            } else {
                if (selected == monthly) {
                    if (!trialWasUsed) {
                        subtitleText = getString(R.string.than_s_a_month, "$monthlyPriceFormatted ${subtitleCurrency?.symbol.orEmpty()}".trim())
                    }
                }
            }
            // While the trial is unused, the button shows the trial label, a line break and the
            // price subtitle; once it is used, only the subscribe label shows.
            payButton.text = if (!trialWasUsed)
                "$buttonText, \n$subtitleText"
            else
                buttonText
        }
    }

    /**
     * The dialog offers three choices: open the store's subscription page, buy anyway through
     * presenter.buySubscription without the hold check, or dismiss.
     */
    override fun showAccountHoldWarning() {
        context?.let {
            val unwrappedDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_warning_24)
            val warningIcon = DrawableCompat.wrap(unwrappedDrawable!!)
            DrawableCompat.setTint(warningIcon, ContextCompat.getColor(it, R.color.dk_dusty_orange))
            MaterialAlertDialogBuilder(it)
                .setMessage(R.string.account_hold_warning)
                .setIcon(warningIcon)
                .setTitle(R.string.attention)
                .setPositiveButton(R.string.go_to_settings) { _, _ ->
                    getContext()?.openUrl(getString(R.string.market_subscriptions_url))
                }
                .setNegativeButton(R.string.buy_subscription) { _, _ ->
                    presenter.buySubscription()
                }
                .setNeutralButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    override fun showFullScreenBanner(fullScreenBannerInfo: FullScreenBannerInfo) {
        // A global action opens the banner screen on top of this one.
        findNavController().navigate(
            MainNavigationGraphDirections.actionGlobalFullScreenBanner(fullScreenBannerInfo)
        )
    }

    override fun closeSelf() {
        findNavController().popBackStack()
    }

    /**
     * Because this override returns the hosting activity, every context lookup in this fragment,
     * requireContext included, gets the activity.
     */
    override fun getContext(): Context? = activity

    override fun onDestroyView() {
        // Cleared before super so that presenter callbacks arriving later see null and change no
        // views.
        viewBinding = null
        super.onDestroyView()
    }
}
