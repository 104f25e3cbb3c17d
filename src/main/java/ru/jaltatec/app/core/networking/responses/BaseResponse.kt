package ru.jaltatec.app.core.networking.responses

/**
 * Base response to indicate about any errors
 */
open class BaseResponse(
    val type: String? = null,
    val errorCode: String? = null,
    val description: String? = null,
    val mobileSubscriptionStatus: String? = null,
) {
    enum class SubscriptionStatus {
        NotSet,
        NotActive,
        Active;

    }

    fun hasError(): Boolean {
        // The match is case-sensitive and covers two error types; a null type counts as no error.
        return type == "Error" || type == "authorizationFailed"
    }

    /**
     * Check if user has paid additional features
     */
    val isPaid: Boolean
        get() = mobileSubscriptionStatus.equals("Active", ignoreCase = true)
}
