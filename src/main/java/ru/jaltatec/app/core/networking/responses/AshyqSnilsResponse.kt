/*
 * A response with an optional personId and snils, plus the error fields inherited from
 * BaseResponse.
 */
package ru.jaltatec.app.core.networking.responses

data class AshyqSnilsResponse(val personId: Long?, val snils: String?) : BaseResponse()
