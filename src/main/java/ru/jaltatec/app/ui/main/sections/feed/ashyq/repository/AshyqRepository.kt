/*
 * Declares the four token-authorised calls the Ashyq screens make, each returning an RxJava Single
 * that emits one response or an error.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.repository

import io.reactivex.Single
import ru.jaltatec.app.core.networking.SnilsRequest
import ru.jaltatec.app.core.networking.UriRequest
import ru.jaltatec.app.core.networking.responses.AshyqSnilsResponse
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.networking.responses.BaseResponse

interface AshyqRepository {

    fun getSnils(token: String): Single<AshyqSnilsResponse>
    fun sendSnils(token: String, snilsRequest: SnilsRequest): Single<BaseResponse>
    fun getAshyqStatus(token: String): Single<AshyqStatusResponse>
    /**
     * Takes the scanned URI wrapped in a request and answers with the same status type as
     * getAshyqStatus.
     */
    fun getAshyqPass(token: String, uriRequest: UriRequest): Single<AshyqStatusResponse>
}
