/*
 * Implements the repository by handing every call straight to DnevnikApi with the same token and
 * request, with no caching, mapping or error handling.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.repository

import io.reactivex.Single
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.SnilsRequest
import ru.jaltatec.app.core.networking.UriRequest
import ru.jaltatec.app.core.networking.responses.AshyqSnilsResponse
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.networking.responses.BaseResponse

/**
 * Each Single from the api is returned unchanged, so scheduling and error handling are left to
 * whoever subscribes.
 */
class AshyqRepositoryImpl(val api: DnevnikApi) : AshyqRepository {

    override fun getSnils(token: String): Single<AshyqSnilsResponse> = api.getSnils(token)

    override fun sendSnils(token: String, snilsRequest: SnilsRequest): Single<BaseResponse> = api.sendSnils(token, snilsRequest)

    override fun getAshyqStatus(token: String): Single<AshyqStatusResponse> = api.getAshyqStatus(token)

    override fun getAshyqPass(token: String, uriRequest: UriRequest): Single<AshyqStatusResponse> = api.getAshyqPass(token, uriRequest)
}
