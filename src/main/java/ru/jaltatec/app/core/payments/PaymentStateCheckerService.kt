package ru.jaltatec.app.core.payments

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Checks the Play purchases of the user against the backend; started after the user context loads. */
class PaymentStateCheckerService : Service() {
    inner class PaymentBinder : Binder() {
        val service: PaymentStateCheckerService get() = this@PaymentStateCheckerService
    }

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, PaymentStateCheckerService::class.java))
        }
    }

    private val billingClient by lazy { BillingClient.newBuilder(this).enablePendingPurchases().setListener { _, _ -> }.build() }

    override fun onBind(intent: Intent?): IBinder = PaymentBinder()

    override fun onDestroy() {
        billingClient.endConnection()
        super.onDestroy()
    }

    /** The user's Play subscriptions, or null when the store cannot be reached. */
    suspend fun getPurchasedSubscriptions(): PurchasesResult? {
        if (!connect()) return null
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        return suspendCancellableCoroutine { continuation ->
            billingClient.queryPurchasesAsync(params) { result, purchases ->
                continuation.resume(PurchasesResult(result, purchases))
            }
        }
    }

    private suspend fun connect(): Boolean = billingClient.isReady || suspendCancellableCoroutine { continuation ->
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (continuation.isActive) continuation.resume(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            }

            override fun onBillingServiceDisconnected() {
                if (continuation.isActive) continuation.resume(false)
            }
        })
    }
}
