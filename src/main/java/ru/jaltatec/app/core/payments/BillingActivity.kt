/*
 * Gives activities a Play Billing client tied to their lifetime: it is created and connected in
 * onCreate and ended in onDestroy. Connection, purchase and account events go to open hooks that
 * do nothing here, so subclasses react by overriding them. The injected AccountHelper and
 * SettingsRepository are available to those subclasses.
 */
package ru.jaltatec.app.core.payments

import android.accounts.Account
import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import javax.inject.Inject
import ru.jaltatec.app.core.account.AccountHelper
import ru.jaltatec.app.core.activities.NetworkActivity
import ru.jaltatec.app.core.storage.SettingsRepository

/**
 * Base of the activities that sell the subscription or need the user's account: it keeps a billing
 * client connected while it lives, and AccountHelper reports the account to it.
 */
open class BillingActivity : NetworkActivity(), PurchasesUpdatedListener {
    @Inject
    lateinit var accountHelper: AccountHelper

    @Inject
    lateinit var settingsRepository: SettingsRepository

    /**
     * Set only in onCreate; reading it earlier throws, since it is lateinit.
     */
    lateinit var billingClient: BillingClient
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity itself receives purchase updates through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A finished setup is not a success: the response code, which may be an error, is
                // passed on as it is.
                billingConnectionEstablished(billingResult.responseCode)
            }

            override fun onBillingServiceDisconnected() {
                // Nothing reconnects here; a subclass that needs the client again has to do it in
                // billingConnectionLost.
                billingConnectionLost()
            }
        })
    }

    override fun onDestroy() {
        // The connection ends before the superclass teardown runs.
        billingClient.endConnection()
        super.onDestroy()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Only OK counts as success, and purchases may still be null; every other code, a user
        // cancel included, goes to purchasingError.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            successPurchase(purchases)
        } else {
            purchasingError(billingResult.responseCode)
        }
    }

    /** Starts the sign-in; the account then comes to accountReceived, or failToGetAccount. */
    fun tryToAddAccount() {
        accountHelper.addAccount(this)
    }

    open fun billingConnectionEstablished(responseCode: Int) {}
    open fun billingConnectionLost() {}
    open fun successPurchase(purchases: List<Purchase>?) {}
    open fun purchasingError(responseCode: Int) {}
    open fun accountReceived(account: Account) {}
    open fun failToGetAccount(throwable: Throwable) {}
}
