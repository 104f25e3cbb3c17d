/*
 * A response with an optional status code and entry, plus the inherited BaseResponse error fields.
 */
package ru.jaltatec.app.core.networking.responses

data class AshyqStatusResponse(val status: Int?, val entry: AshyqEntry?) : BaseResponse()
