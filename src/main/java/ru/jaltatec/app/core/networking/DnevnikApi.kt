package ru.jaltatec.app.core.networking

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ru.jaltatec.app.core.networking.models.Credentials
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.esiaauthorizator.data.EsiaCredentials
import ru.jaltatec.esiaauthorizator.data.EsiaLoginResponse
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.LinkedUsersResponse
import ru.jaltatec.esiaauthorizator.data.TaskStatus
import ru.jaltatec.esiaauthorizator.data.wrappers.EsiaTaskWrapper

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

    @GET("esia/regions")
    fun getEsiaRegions(): Single<List<EsiaRegion>>

    @GET("esia/tasks/{taskId}")
    fun getEsiaTaskStatus(@Path("taskId") taskId: String): Single<TaskStatus>

    @POST("esia/linkedusers")
    fun getLinkedUsers(@Body task: EsiaTaskWrapper): Single<LinkedUsersResponse>
}
