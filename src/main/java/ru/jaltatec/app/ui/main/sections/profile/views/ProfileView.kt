/*
 * Lists what the profile presenter asks its screen to do. It can show the user and the
 * subscription, offer the language button, the cancel info and the Play unsubscribe, pick an
 * avatar, and restart the app after sign-out.
 */
package ru.jaltatec.app.ui.main.sections.profile.views

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.AutoRenewCancel
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.payments.PaymentStateCheckerService

interface ProfileView : CoreView {
    /** The bound purchase checker, while it is bound. */
    var subscriptionService: PaymentStateCheckerService?

    fun showUserData(userContext: UserContextResponse, paid: Boolean, subscriptionInfo: SubscriptionInfoResponse?)

    fun displayLanguageButton(supportedLanguages: Set<String>)

    fun restartApp()

    fun showInfoCancel(autoRenewCancel: AutoRenewCancel?)

    /**
     * sku is null when no Play product was found.
     */
    fun showGoogleUnsubscribe(sku: String?)

    fun showCancelInfoDialog(text: String?, showCancelButton: Boolean)

    fun pickAvatar(userId: Long)
}
