package com.android.billingclient.api

/** Tests only: the billing stand-in then holds a subscription, until [forgetSubscriptions]. */
fun holdSubscription() {
    StandInBillingClient.subscriptions.add(Purchase(listOf("subscription_yearly"), "test-token", true))
}

fun forgetSubscriptions() = StandInBillingClient.subscriptions.clear()
