/*
 * Open base for decoded responses, with nullable fields and an error check.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
open class BaseResponse(
    val type: String?=null,
    val description: String? = null,
    val mobileSubscriptionStatus: String?=null
) {
    fun hasError(): Boolean {
        // The match is exact and case-sensitive, so a null type or any other value counts as no
        // error.
        return type == "Error" || type == "authorizationFailed"
    }
}
