package ru.jaltatec.app.core.payments

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase

/** Store purchases of the user, as the older screens ask for them. */
object BillingUtils {
    /** Opens the store's purchase screen; the outcome comes to the client's PurchasesUpdatedListener. */
    fun pay(skuType: String, client: BillingClient, activity: Activity, params: BillingFlowParams) {
        client.launchBillingFlow(activity, params)
    }

    /** Paid when the store lists a subscription bought by the user. */
    fun isPaid(client: BillingClient): Boolean = getPurchasedSubscriptions(client).isNotEmpty()

    /** The user's subscriptions the store knows of; empty while the client is not connected. */
    fun getPurchasedSubscriptions(client: BillingClient): List<Purchase> =
        client.queryPurchases(BillingClient.ProductType.SUBS).purchasesList ?: emptyList()
}
