package ru.jaltatec.app.core.networking

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query
import ru.jaltatec.app.core.networking.models.Credentials
import ru.jaltatec.app.core.networking.responses.AshyqSnilsResponse
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.FaqResponse
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.app.core.networking.responses.NewContentResponse
import ru.jaltatec.app.core.networking.responses.PushSettingsResponse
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

    // Retrofit takes path parameters before query ones: each call below is declared path first (...ByPath) and
    // called token first, as its callers do, through the default method next to it.
    @GET("persons/{personId}/new-content")
    fun getIsNewContentIdsByPath(
        @Path("personId") personId: Long,
        @Query("access_token") token: String,
        @Query("schoolId") schoolId: Long,
        @Query("groupId") groupId: Long,
    ): Single<NewContentResponse>

    fun getIsNewContentIds(token: String, personId: Long, schoolId: Long, groupId: Long): Single<NewContentResponse> =
        getIsNewContentIdsByPath(personId, token, schoolId, groupId)

    @GET("users/{userId}/context")
    fun getUserContextByPath(@Path("userId") userId: Long, @Query("access_token") token: String): Single<UserContextResponse>

    fun getUserContext(token: String, userId: Long): Single<UserContextResponse> = getUserContextByPath(userId, token)

    @POST("users/{userId}/language")
    fun changeLanguageByPath(
        @Path("userId") userId: Long,
        @Query("access_token") token: String,
        @Query("locale") locale: String,
    ): Single<BaseResponse>

    fun changeLanguage(token: String, userId: Long, locale: String): Single<BaseResponse> =
        changeLanguageByPath(userId, token, locale)

    @GET("users/{userId}/subscription")
    fun getSubscriptionInfoByPath(@Path("userId") userId: Long, @Query("access_token") token: String): Single<SubscriptionInfoResponse>

    fun getSubscriptionInfo(token: String, userId: Long): Single<SubscriptionInfoResponse> = getSubscriptionInfoByPath(userId, token)

    @POST("banners/{experimentId}/shown")
    fun trackFullScreenBannerShownByPath(@Path("experimentId") experimentId: String, @Query("access_token") token: String): Completable

    fun trackFullScreenBannerShown(token: String, experimentId: String): Completable =
        trackFullScreenBannerShownByPath(experimentId, token)

    @Multipart
    @POST("users/{userId}/avatar")
    fun uploadAvatarByPath(
        @Path("userId") userId: Long,
        @Query("access_token") token: String,
        @Part file: MultipartBody.Part,
    ): Single<UploadResponse>

    fun uploadAvatar(token: String, userId: Long, file: MultipartBody.Part): Single<UploadResponse> =
        uploadAvatarByPath(userId, token, file)

    @Multipart
    @POST("persons/{personId}/groups/{groupId}/lessons/{lessonId}/attachments")
    fun uploadAttachmentByPath(
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("lessonId") lessonId: Long,
        @Query("access_token") token: String,
        @Part file: MultipartBody.Part,
    ): Single<UploadResponse>

    fun uploadAttachment(token: String, personId: Long, groupId: Long, lessonId: Long, file: MultipartBody.Part): Single<UploadResponse> =
        uploadAttachmentByPath(personId, groupId, lessonId, token, file)

    @GET("tasks/{taskId}")
    fun getTaskState(@Path("taskId") taskId: String): Single<TaskStatus>

    @GET("esia/regions")
    fun getEsiaRegions(): Single<List<EsiaRegion>>

    @GET("esia/tasks/{taskId}")
    fun getEsiaTaskStatus(@Path("taskId") taskId: String): Single<TaskStatus>

    @POST("esia/linkedusers")
    fun getLinkedUsers(@Body task: EsiaTaskWrapper): Single<LinkedUsersResponse>
    @GET("users/me/ashyq/snils")
    fun getSnils(@Query("access_token") token: String): Single<AshyqSnilsResponse>

    @POST("users/me/ashyq/snils")
    fun sendSnils(@Query("access_token") token: String, @Body snilsRequest: SnilsRequest): Single<BaseResponse>

    @GET("users/me/ashyq/status")
    fun getAshyqStatus(@Query("access_token") token: String): Single<AshyqStatusResponse>

    @POST("users/me/ashyq/pass")
    fun getAshyqPass(@Query("access_token") token: String, @Body uriRequest: UriRequest): Single<AshyqStatusResponse>

    @GET("support/faq")
    fun getFaqList(@Query("access_token") token: String): Single<FaqResponse>

    /** Forgets every push device token of the user (sign-out). */
    @DELETE("users/me/devices")
    fun unregisterPushToken(@Query("access_token") token: String): Completable

    @POST("users/me/devices/test")
    fun sendTestPush(@Query("access_token") token: String): Completable

    @GET("users/{userId}/push-settings")
    fun getPushSettings(@Path("userId") userId: Long, @Query("access_token") token: String): Single<PushSettingsResponse>

    @POST("users/{userId}/push-settings")
    fun setPushSetting(
        @Path("userId") userId: Long,
        @Query("access_token") token: String,
        @Query("type") type: String,
        @Query("enabled") enabled: Boolean,
    ): Single<BaseResponse>

    @POST("users/me/subscription/purchases")
    fun validatePayment(
        @Query("access_token") token: String,
        @Query("sku") sku: String,
        @Query("purchaseToken") purchaseToken: String,
    ): Single<BaseResponse>

    @POST("users/{userId}/subscription/autorenew/cancel")
    fun cancelAutoRenew(@Path("userId") userId: Long, @Query("access_token") token: String): Single<BaseResponse>
}
