/*
 * Holds the payment screen's data: the products on sale, the slides to show, the user's and
 * family's subscription state, the end of the paid period and auto-renew cancellation info.
 */
package ru.jaltatec.app.core.networking.responses

/** The user's subscription and what the payment screen offers. */
data class SubscriptionInfoResponse(
    val availableProducts: AvailableProducts? = null,
    val slides: List<Slides?>? = null,
    val userInfo: UserInfo? = null,
    val familyInfo: FamilyInfo? = null,
    /** When the paid period ends, in seconds. */
    val expireDate: Long? = null,
    val isSimpleLabels: Boolean? = null,
    val autoRenewCancel: AutoRenewCancel? = null,
) : BaseResponse() {
    /**
     * Slide kinds the payment screen can show; entries of slides may be null.
     */
    enum class Slides { ProRating, ProPush, RatingPlace, Push, Subject, Rating, MarksAndHomeworks, KidTracker }

    data class UserInfo(
        private val accountHold: Boolean? = null,
        private val activeSubscription: Boolean? = null,
        val subscriptionState: SubscriptionState? = null,
    ) {
        /**
         * Null and false both read as no hold or no subscription; only an explicit true counts.
         */
        fun accountHold(): Boolean = accountHold == true
        fun hasActiveSubscription(): Boolean = activeSubscription == true
    }

    data class SubscriptionState(val trialAlreadyUsed: Boolean? = null, val isTrial: Boolean = false)

    /**
     * The family subscription is active only when the server sends true.
     */
    data class FamilyInfo(private val activeSubscription: Boolean? = null) {
        fun hasActiveSubscription(): Boolean = activeSubscription == true
    }
}

/** Play product ids of the subscriptions on sale. */
data class AvailableProducts(val monthly: String? = null, val yearly: String? = null)
