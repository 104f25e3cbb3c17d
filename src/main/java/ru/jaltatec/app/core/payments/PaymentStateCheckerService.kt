/*
 * A started service that connects a query-only BillingClient, reads the user's subscription
 * purchases, sends each product with its purchase token to RemotePaymentRepository for validation,
 * then stops itself. onStartCommand records the start id and either checks at once, when the
 * client is ready, or connects first. onBillingSetupFinished continues the check on success, while
 * a failed setup or a lost connection stops the service. Validations run one after another on the
 * io scheduler, and a failed one is logged and skipped so the rest still run. A bound caller
 * reaches the service through PaymentBinder to read the raw purchases.
 */
package ru.jaltatec.app.core.payments

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.jaltatec.app.ui.payments.repository.RemotePaymentRepository

/** Checks the Play purchases of the user against the backend; started after the user context loads. */
class PaymentStateCheckerService : Service(), BillingClientStateListener {
    inner class PaymentBinder : Binder() {
        val service: PaymentStateCheckerService get() = this@PaymentStateCheckerService
    }

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, PaymentStateCheckerService::class.java))
        }
    }

    private lateinit var billingClient: BillingClient
    private val disposables = CompositeDisposable()
    /**
     * The id of the latest start; stopSelf with it stops the service only if no newer start
     * arrived meanwhile, so a second start during a check keeps the service alive.
     */
    private var lastStartId = 0

    override fun onCreate() {
        super.onCreate()
        // Purchases are only queried here; the purchase screen has its own client.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener { _, _ -> }.build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastStartId = startId
        // A client connected by an earlier start is reused; otherwise the check waits for
        // onBillingSetupFinished.
        if (billingClient.isReady) checkPurchases() else billingClient.startConnection(this)
        return START_NOT_STICKY
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) checkPurchases() else stopSelf(lastStartId)
    }

    override fun onBillingServiceDisconnected() {
        stopSelf(lastStartId)
    }

    /** Each product of each store purchase is validated; the backend makes the subscription paid when it accepts. */
    private fun checkPurchases() {
        val repository = RemotePaymentRepository()
        val purchases = BillingUtils.getPurchasedSubscriptions(billingClient)
        val validations = purchases.flatMap { purchase ->
            purchase.products.map { product ->
                repository.validatePayment(product, purchase.purchaseToken).ignoreElement()
                    .doOnError { it.printStackTrace() }.onErrorComplete()
            }
        }
        // concat subscribes each validation only after the previous one completes, and doFinally
        // stops the service once the chain ends or is disposed. With no purchases the list is
        // empty, so the service stops at once.
        disposables.add(
            Completable.concat(validations)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { stopSelf(lastStartId) }
                .subscribe()
        )
    }

    /** The store's purchases, for the support mail; null while the store cannot be reached. */
    suspend fun getPurchasedSubscriptions(): Purchase.PurchasesResult? = withContext(Dispatchers.IO) {
        // Returns null instead of connecting when the client is not ready, for example before
        // setup has finished.
        if (billingClient.isReady) billingClient.queryPurchases(BillingClient.ProductType.SUBS) else null
    }

    override fun onBind(intent: Intent?): IBinder = PaymentBinder()

    override fun onDestroy() {
        // Disposes any running validation chain before the client's connection is ended.
        disposables.clear()
        billingClient.endConnection()
        super.onDestroy()
    }
}
