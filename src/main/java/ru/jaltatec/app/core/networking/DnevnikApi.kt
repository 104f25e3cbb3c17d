package ru.jaltatec.app.core.networking

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import ru.jaltatec.app.core.networking.models.Credentials
import ru.jaltatec.app.core.networking.responses.AshyqSnilsResponse
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.esiaauthorizator.data.EsiaCredentials
import ru.jaltatec.esiaauthorizator.data.EsiaLoginResponse

/**
 * The backend's REST API. Calls made for a signed-in user pass its access token as the
 * "access_token" query parameter.
 */
interface DnevnikApi {
    @POST("authorizations/bycredentials")
    fun login(@Body credentials: Credentials): Single<LoginResponse>

    @POST("authorizations/esia")
    fun authorizationEsiaInfo(@Body credentials: EsiaCredentials): Single<EsiaLoginResponse>

    @POST("users/me/devices")
    fun sendDeviceToken(@Query("access_token") token: String, @Query("deviceToken") deviceToken: String): Completable

    @GET("users/me/ashyq/snils")
    fun getSnils(@Query("access_token") token: String): Single<AshyqSnilsResponse>

    @POST("users/me/ashyq/snils")
    fun sendSnils(@Query("access_token") token: String, @Body snilsRequest: SnilsRequest): Single<BaseResponse>

    @GET("users/me/ashyq/status")
    fun getAshyqStatus(@Query("access_token") token: String): Single<AshyqStatusResponse>

    @POST("users/me/ashyq/pass")
    fun getAshyqPass(@Query("access_token") token: String, @Body uriRequest: UriRequest): Single<AshyqStatusResponse>
}
