package ru.jaltatec.app.ui.payments.view

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.button.MaterialButton
import java.util.Currency
import kotlin.math.roundToInt
import org.json.JSONObject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.getFirstPaidPhase
import ru.jaltatec.app.core.payments.BillingActivity
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.payments.data.CarouselItem
import ru.jaltatec.app.ui.payments.data.HomeworkCarouselItem
import ru.jaltatec.app.ui.payments.data.MarkCarouselItem
import ru.jaltatec.app.ui.payments.data.TrackerCarouselItem
import ru.jaltatec.app.ui.payments.presenter.PaymentPresenter
import ru.jaltatec.app.ui.payments.repository.RemotePaymentRepository

/**
 * Subscription screen with a carousel header, month and year tariffs and a pay button. Prices come
 * from Google Play SKU details through PaymentPresenter, which loads them once billing connects.
 */
class PaymentActivity : BillingActivity(), PaymentView {

    companion object {

        /**
         * This param is the key for getting carousel position argument from intent
         */
        const val CAROUSEL_POSITION_KEY = "carouselPositionKey"

        /**
         * This function starts activity
         * @param context the activity is being called from
         * @param carouselPosition position for Carousel item (default is 0 for Tracker)
         */
        fun show(context: Context, carouselPosition: Int = 0) {
            val intent = Intent(context, PaymentActivity::class.java)
            intent.putExtra(CAROUSEL_POSITION_KEY, carouselPosition)
            context.startActivity(intent)
        }
    }

    /**
     * This var presents with what item resource should carousel start
     * 0 - Tracker
     * 1 - Mark
     * 2 - Homework
     */
    private var carouselPosition = 0

    /**
     * The Presenter that supports this activity
     */
    private lateinit var presenter: PaymentPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before any findViewById call in initViews.
        setContentView(R.layout.activity_payment)

        // Init Presenter
        presenter = PaymentPresenter(RemotePaymentRepository(), DnevnikApp.appComponent.retryManager(),
            DnevnikApp.appComponent.settingsRepository(), applicationContext).also { it.onAttachView(this, lifecycle) }

        // Must run before initViews, because initRecyclerView reads carouselPosition for the start
        // scroll.
        handleIntent()

        // Init Views
        initViews()
    }

    /**
     * Gets passed arguments and stores them
     */
    fun handleIntent() {
        if (intent.hasExtra(CAROUSEL_POSITION_KEY)) {
            // Without the extra, carouselPosition stays 0, the Tracker item.
            carouselPosition = intent.getIntExtra(CAROUSEL_POSITION_KEY, 0)
        }
    }

    /**
     * Adds views logic
     */
    private fun initViews() {
        initRecyclerView()

        // Selecting one tariff clears the other, so after any tap exactly one container is
        // highlighted before the presenter is told which was chosen.
        findViewById<LinearLayout>(R.id.month_tariff_container).setOnClickListener {
            setMonthContainerSelected(true)
            setYearContainerSelected(false)
            presenter.selectMonthSubscription()
            Log.logViewAction(javaClass, it)
        }

        findViewById<LinearLayout>(R.id.year_tariff_container).setOnClickListener {
            setYearContainerSelected(true)
            setMonthContainerSelected(false)
            presenter.selectYearSubscription()
            Log.logViewAction(javaClass, it)
        }

        findViewById<MaterialButton>(R.id.payButton).setOnClickListener {
            presenter.checkAccountOnHoldAndBuySubscription()
            Log.logViewAction(javaClass, it)
        }

        // Only an explicit false shows the free-trial text. Missing subscription info or a null
        // flag falls back to the plain start text.
        findViewById<MaterialButton>(R.id.payButton).text = if (DnevnikApp.instance.subscriptionInfo?.userInfo?.subscriptionState?.trialAlreadyUsed == false) {
            getString(R.string.try_one_month_free)
        } else {
            getString(R.string.start_subscription)
        }

        findViewById<ImageView>(R.id.close_icon).setOnClickListener {
            finish()
            Log.logViewAction(javaClass, it)
        }

        findViewById<MaterialButton>(R.id.refreshButton).setOnClickListener {
            presenter.loadSubscriptionInfo()
            Log.logViewAction(javaClass, it)
        }
    }

    /**
     * Inits helper and recycler view
     */
    private fun initRecyclerView() {
        // Item order has to match carouselPosition: 0 Tracker, 1 Mark, 2 Homework. The count of
        // three also matters for the start scroll below. Int.MAX_VALUE / 2 is 1073741823, which is
        // a multiple of 3. So the start index 1073741823 + carouselPosition has carouselPosition
        // as its remainder modulo 3; for example, 1 gives 1073741824, remainder 1.
        val carouselItems = arrayListOf<CarouselItem>(
            TrackerCarouselItem(Storage.selectedPerson),
            MarkCarouselItem(),
            HomeworkCarouselItem()
        )

        val pagerHelper = PagerSnapHelper()
        pagerHelper.attachToRecyclerView(findViewById(R.id.headerRecyclerView))

        val adapter = CarouselAdapter(carouselItems)
        findViewById<RecyclerView>(R.id.headerRecyclerView).adapter = adapter

        // Starts from the middle of the carousel so it can be scrolled both ways
        findViewById<RecyclerView>(R.id.headerRecyclerView).scrollToPosition(carouselPosition + Int.MAX_VALUE / 2)
    }

    /**
     * Runs when user taps on Year Tariff container
     * @param selected flag that presents with selected year item or not
     */
    private fun setYearContainerSelected(selected: Boolean) {
        findViewById<LinearLayout>(R.id.year_tariff_container).apply {
            background = ContextCompat.getDrawable(
                this@PaymentActivity,
                if (selected) R.drawable.selected_tarif_background else R.drawable.tarif_background
            )
        }
        // The sale label is restyled together with the year container, so the two always match.
        findViewById<TextView>(R.id.saleTextView).apply {
            background = ContextCompat.getDrawable(
                this@PaymentActivity,
                if (selected) R.drawable.selected_tarif_background else R.drawable.tarif_background
            )
        }

        // Elevation exists only from API 21. applyDimension turns dp into pixels, so 8dp at
        // density 2.0 is 16px, and 0 removes the lift.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<LinearLayout>(R.id.year_tariff_container).apply {
                elevation = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    if (selected) 8f else 0f,
                    resources.displayMetrics
                )
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<TextView>(R.id.saleTextView).apply {
                elevation = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    if (selected) 8f else 0f,
                    resources.displayMetrics
                )
            }
        }
    }

    /**
     * Runs when user taps on Month Tariff container
     * @param selected flag that presents with selected month item or not
     */
    private fun setMonthContainerSelected(selected: Boolean) {
        findViewById<LinearLayout>(R.id.month_tariff_container).apply {
            background = ContextCompat.getDrawable(
                this@PaymentActivity,
                if (selected) R.drawable.selected_tarif_background else R.drawable.tarif_background
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<LinearLayout>(R.id.month_tariff_container).apply {
                elevation = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    if (selected) 8f else 0f,
                    resources.displayMetrics
                )
            }
        }
    }

// PaymentView:

    /**
     * Runs whenever some exception occurs
     *
     * Shows user error toast
     */
    override fun showError(throwable: Throwable) {
        Toast.makeText(this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows or hides progress
     */
    override fun displayProgress(progress: Boolean) {
        findViewById<ProgressBar>(R.id.progress).isVisible = progress
    }

    /**
     * This method runs whenever there is no subscription options to pay
     *
     * Hides payment options and shows loading error container
     */
    override fun noAvailableSubscriptions() {
        // Reversed by showYearlySubscription or showMonthlySubscription; the refresh button
        // retries loading.
        findViewById<Group>(R.id.payGroup).isVisible = false
        findViewById<LinearLayout>(R.id.loadingErrorContainer).isVisible = true
    }

    /**
     * Calculates year price by month
     * @param skuDetails SKU details wrapper object
     */
    override fun showYearlySubscription(skuDetails: SkuDetails) {
        val currencyCode = skuDetails.getPriceCurrencyCode()
        // Currency.getInstance throws IllegalArgumentException for a code it does not know.
        val currency = Currency.getInstance(currencyCode)

        // Micros divided by 12 million give the monthly share of the yearly price, rounded to
        // whole units. For example, 1,199,000,000 micros is 1199 a year, or 99.92 a month, shown
        // as 100.
        val priceByMonth = (skuDetails.getPriceAmountMicros() / 12000000.0).roundToInt()
        val priceByMonthText = getString(R.string.price_by_month, "$priceByMonth ${currency.symbol}")
        findViewById<TextView>(R.id.year_tariff_price).text = priceByMonthText
        findViewById<TextView>(R.id.year_description).text = getString(R.string.when_pay_by_year, skuDetails.getPrice())

        // Either price arriving shows the pay options and hides the error container, undoing
        // noAvailableSubscriptions.
        findViewById<Group>(R.id.payGroup).isVisible = true
        findViewById<LinearLayout>(R.id.loadingErrorContainer).isVisible = false
    }

    /**
     * Calculates month price by month
     * @param skuDetails SKU details wrapper object
     */
    override fun showMonthlySubscription(skuDetails: SkuDetails) {
        val currencyCode = skuDetails.getPriceCurrencyCode()
        val currency = Currency.getInstance(currencyCode)

        // Micros divided by one million give whole currency units, rounded; for example,
        // 149,990,000 micros becomes 150.
        val priceByMonth = (skuDetails.getPriceAmountMicros() / 1000000.0).roundToInt()
        val priceByMonthText = getString(R.string.price_by_month, "$priceByMonth ${currency.symbol}")
        findViewById<TextView>(R.id.month_tariff_price).text = priceByMonthText

        findViewById<Group>(R.id.payGroup).isVisible = true
        findViewById<LinearLayout>(R.id.loadingErrorContainer).isVisible = false
    }

    /** The presenter's product details, shown through the SKU forms above from their first paid phase. */
    override fun showMonthlySubscriptionDetails(details: ProductDetails?, trialWasUsed: Boolean) {
        details?.getFirstPaidPhase()?.let { showMonthlySubscription(skuDetails(it)) }
    }

    override fun showYearlySubscriptionDetails(details: ProductDetails?, trialWasUsed: Boolean) {
        details?.getFirstPaidPhase()?.let { showYearlySubscription(skuDetails(it)) }
    }

    private fun skuDetails(phase: ProductDetails.PricingPhase) = SkuDetails(JSONObject().put("price", phase.formattedPrice)
        .put("price_amount_micros", phase.priceAmountMicros).put("price_currency_code", phase.priceCurrencyCode).toString())

    override fun showPayButton(yearly: ProductDetails?, monthly: ProductDetails?, selected: ProductDetails?, trialWasUsed: Boolean) {
        findViewById<MaterialButton>(R.id.payButton).text = getString(if (trialWasUsed) R.string.start_subscription else R.string.try_one_month_free)
    }

    /**
     * Shows to user how much year subscription saves money
     * @param money the economy value
     */
    override fun showYearlySubscriptionEconomy(money: Int) {
        findViewById<TextView>(R.id.saleTextView).text = getString(R.string.economy_n, money)
    }

    /**
     * Activity's context to prevent from null
     */
    override fun getContext(): Context {
        // Returns the activity itself, so this view's context is never null.
        return this
    }

// Billing callbacks:

    /**
     * Runs when user account is received
     */
    override fun accountReceived(account: Account) {
        // Do nothing
    }

    /**
     * Runs whenever account receiving error occurs
     */
    override fun failToGetAccount(throwable: Throwable) {
        // Do nothing
    }

    /**
     * Runs when connection to Google Play billing services is established
     */
    override fun billingConnectionEstablished(responseCode: Int) {
        // Other response codes load nothing; the refresh button is the other path to
        // loadSubscriptionInfo.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            presenter.loadSubscriptionInfo()
        }
    }

    /**
     * Runs when purchase succeeded
     *
     * Passes purchases to the presenter
     */
    override fun successPurchase(purchases: List<Purchase>?) {
        // The list may be null and is passed on as it is.
        presenter.purchaseSuccess(purchases)
    }

    /**
     * Runs when purchasing fails
     */
    override fun purchasingError(responseCode: Int) {
        // Do nothing
    }

    /**
     * Runs when connection to Google Play billing services is lost
     */
    override fun billingConnectionLost() {
        // Do nothing
    }

}
