package ru.jaltatec.app.core.networking

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.Credentials
import ru.jaltatec.app.core.networking.models.Location
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.core.networking.responses.AshyqSnilsResponse
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.CreateZoneResponse
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.app.core.networking.responses.NewContentResponse
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UploadResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.esiaauthorizator.data.TaskStatus
import ru.jaltatec.esiaauthorizator.data.EsiaCredentials
import ru.jaltatec.esiaauthorizator.data.EsiaLoginResponse
import ru.jaltatec.esiaauthorizator.data.EsiaRegion
import ru.jaltatec.esiaauthorizator.data.LinkedUsersResponse
import ru.jaltatec.esiaauthorizator.data.wrappers.EsiaTaskWrapper

/**
 * The backend's REST API. Calls made for a signed-in user pass its access token in the
 * "Access-Token" header.
 */
interface DnevnikApi {
    @POST("authorizations/bycredentials")
    fun login(@Body credentials: Credentials): Single<LoginResponse>

    @POST("authorizations/esia")
    fun authorizationEsiaInfo(@Body credentials: EsiaCredentials): Single<EsiaLoginResponse>

    @POST("users/me/devices")
    fun sendDeviceToken(@Header("Access-Token") token: String, @Query("deviceToken") deviceToken: String): Completable

    @GET("persons/{personId}/new-content")
    fun getIsNewContentIds(
        @Path("personId") personId: Long,
        @Header("Access-Token") token: String,
        @Query("schoolId") schoolId: Long,
        @Query("groupId") groupId: Long,
    ): Single<NewContentResponse>

    @GET("users/{userId}/context")
    fun getUserContext(@Path("userId") userId: Long, @Header("Access-Token") token: String): Single<UserContextResponse>

    @POST("users/{userId}/language")
    fun changeLanguage(
        @Path("userId") userId: Long,
        @Header("Access-Token") token: String,
        @Query("locale") locale: String,
    ): Single<BaseResponse>

    @GET("users/{userId}/subscription")
    fun getSubscriptionInfo(@Path("userId") userId: Long, @Header("Access-Token") token: String): Single<SubscriptionInfoResponse>

    @POST("banners/{experimentId}/shown")
    fun trackFullScreenBannerShown(@Path("experimentId") experimentId: String, @Header("Access-Token") token: String): Completable

    @Multipart
    @POST("users/{userId}/avatar")
    fun uploadAvatar(
        @Path("userId") userId: Long,
        @Header("Access-Token") token: String,
        @Part file: MultipartBody.Part,
    ): Single<UploadResponse>

    @Multipart
    @POST("persons/{personId}/groups/{groupId}/lessons/{lessonId}/attachments")
    fun uploadAttachment(
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("lessonId") lessonId: Long,
        @Header("Access-Token") token: String,
        @Part file: MultipartBody.Part,
    ): Single<UploadResponse>

    @GET("tasks/{taskId}")
    fun getTaskState(@Path("taskId") taskId: String): Single<TaskStatus>

    @GET("esia/regions")
    fun getEsiaRegions(): Single<List<EsiaRegion>>

    @GET("esia/tasks/{taskId}")
    fun getEsiaTaskStatus(@Path("taskId") taskId: String): Single<TaskStatus>

    @POST("esia/linkedusers")
    fun getLinkedUsers(@Body task: EsiaTaskWrapper): Single<LinkedUsersResponse>
    @GET("users/me/ashyq/snils")
    fun getSnils(@Header("Access-Token") token: String): Single<AshyqSnilsResponse>

    @POST("users/me/ashyq/snils")
    fun sendSnils(@Header("Access-Token") token: String, @Body snilsRequest: SnilsRequest): Single<BaseResponse>

    @GET("users/me/ashyq/status")
    fun getAshyqStatus(@Header("Access-Token") token: String): Single<AshyqStatusResponse>

    @POST("users/me/ashyq/pass")
    fun getAshyqPass(@Header("Access-Token") token: String, @Body uriRequest: UriRequest): Single<AshyqStatusResponse>

    @POST("payments/validate")
    fun validatePayment(
        @Header("Access-Token") token: String,
        @Query("productId") sku: String,
        @Query("purchaseToken") purchaseToken: String,
    ): Single<BaseResponse>

    @GET("users/{userId}/tracker/children")
    fun getChildrenLocationInfo(@Path("userId") userId: Long, @Header("Access-Token") token: String): Single<List<ChildLocationInfo>>

    @GET("users/{userId}/persons/{personId}/tracker/history")
    fun getLocationHistory(
        @Path("userId") userId: Long,
        @Path("personId") personId: Long,
        @Header("Access-Token") token: String,
        @Query("mode") mode: String,
    ): Single<List<Location>>

    @POST("users/{userId}/persons/{personId}/zones")
    fun createZone(
        @Path("userId") userId: Long,
        @Path("personId") personId: Long,
        @Header("Access-Token") token: String,
        @Body zone: Zone,
    ): Single<CreateZoneResponse>

    @DELETE("users/{userId}/persons/{personId}/zones/{zoneId}")
    fun deleteZone(
        @Path("userId") userId: Long,
        @Path("personId") personId: Long,
        @Path("zoneId") zoneId: Long,
        @Header("Access-Token") token: String,
    ): Single<BaseResponse>
}
