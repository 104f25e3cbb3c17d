package ru.jaltatec.app.core.networking

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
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
import ru.jaltatec.app.core.networking.responses.ChatContactsResponse
import ru.jaltatec.app.core.networking.responses.ChatContextResponse
import ru.jaltatec.app.core.networking.responses.ChatCredsResponse
import ru.jaltatec.app.core.networking.responses.ChatsResponse
import ru.jaltatec.app.core.networking.wrappers.JidsWrapper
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

    @GET("persons/{personId}/new-content")
    fun getIsNewContentIds(
        @Query("access_token") token: String,
        @Path("personId") personId: Long,
        @Query("schoolId") schoolId: Long,
        @Query("groupId") groupId: Long,
    ): Single<NewContentResponse>

    @GET("users/{userId}/context")
    fun getUserContext(@Query("access_token") token: String, @Path("userId") userId: Long): Single<UserContextResponse>

    @POST("users/{userId}/language")
    fun changeLanguage(
        @Query("access_token") token: String,
        @Path("userId") userId: Long,
        @Query("locale") locale: String,
    ): Single<BaseResponse>

    @GET("users/{userId}/subscription")
    fun getSubscriptionInfo(@Query("access_token") token: String, @Path("userId") userId: Long): Single<SubscriptionInfoResponse>

    @POST("banners/{experimentId}/shown")
    fun trackFullScreenBannerShown(@Query("access_token") token: String, @Path("experimentId") experimentId: String): Completable

    @Multipart
    @POST("users/{userId}/avatar")
    fun uploadAvatar(
        @Query("access_token") token: String,
        @Path("userId") userId: Long,
        @Part file: MultipartBody.Part,
    ): Single<UploadResponse>

    @Multipart
    @POST("persons/{personId}/groups/{groupId}/lessons/{lessonId}/attachments")
    fun uploadAttachment(
        @Query("access_token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("lessonId") lessonId: Long,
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
    fun getSnils(@Query("access_token") token: String): Single<AshyqSnilsResponse>

    @POST("users/me/ashyq/snils")
    fun sendSnils(@Query("access_token") token: String, @Body snilsRequest: SnilsRequest): Single<BaseResponse>

    @GET("users/me/ashyq/status")
    fun getAshyqStatus(@Query("access_token") token: String): Single<AshyqStatusResponse>

    @POST("users/me/ashyq/pass")
    fun getAshyqPass(@Query("access_token") token: String, @Body uriRequest: UriRequest): Single<AshyqStatusResponse>

    @GET("users/me/chat/credentials")
    fun getChatCredentials(@Query("access_token") token: String): Single<ChatCredsResponse>

    @GET("users/me/chat/context")
    fun getChatContext(@Query("access_token") token: String): Single<ChatContextResponse>

    @POST("chats/byjids")
    fun getChats(@Query("access_token") token: String, @Body jids: JidsWrapper): Single<ChatsResponse>

    @GET("users/me/chat/contacts")
    fun getChatContacts(@Query("access_token") token: String, @Query("fromJid") fromJid: String?): Single<ChatContactsResponse>

    @POST("chats/{jid}/join")
    fun joinGroupChat(@Query("access_token") token: String, @Path("jid") jid: String): Completable

    @POST("chats/{jid}/leave")
    fun leaveGroupChat(@Query("access_token") token: String, @Path("jid") jid: String): Completable
}
