/*
 * Retrofit interface to the backend: each annotated method becomes one HTTP request, which runs
 * when its RxJava Single or Completable is subscribed. Per-user calls take the token as an
 * explicit Access-Token header argument, while the sign-in, ESIA and task-state calls send none. A
 * few non-annotated overloads wrap the annotated ones in Single.defer and read the token from
 * Storage inside it, so each subscription sends the token current at that moment, including a
 * retry's resubscription. Path values are bound by name, not by argument position, and argument
 * order varies between methods.
 */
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
import ru.jaltatec.app.core.networking.requests.RecentMarksViewEventRequest
import ru.jaltatec.app.core.networking.responses.FinalMarksResponse
import ru.jaltatec.app.core.networking.responses.GradesReportResponse
import ru.jaltatec.app.core.networking.responses.MarksResponse
import ru.jaltatec.app.core.networking.responses.ReportDetailsResponse
import ru.jaltatec.app.core.networking.responses.SubjectDetailsResponse
import ru.jaltatec.app.core.networking.responses.SubjectMarksResponse
import ru.jaltatec.app.core.networking.responses.AdsIndicatorsWrapper
import ru.jaltatec.app.core.networking.responses.AshyqSnilsResponse
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.ChatContactsResponse
import ru.jaltatec.app.core.networking.responses.ChatContextResponse
import ru.jaltatec.app.core.networking.responses.ChatCredsResponse
import ru.jaltatec.app.core.networking.responses.ChatsResponse
import ru.jaltatec.app.core.networking.wrappers.JidsWrapper
import ru.jaltatec.app.core.networking.responses.FaqResponse
import ru.jaltatec.app.core.networking.responses.DayBookResponse
import ru.jaltatec.app.core.networking.responses.LessonDetailsResponse
import ru.jaltatec.app.core.networking.models.Location
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.core.networking.responses.CreateZoneResponse
import ru.jaltatec.app.core.networking.responses.LoginResponse
import ru.jaltatec.app.core.networking.responses.MarkDetailsResponse
import ru.jaltatec.app.core.networking.responses.NewContentResponse
import ru.jaltatec.app.core.networking.responses.PushSettingsResponse
import ru.jaltatec.app.core.networking.responses.RatingResponse
import ru.jaltatec.app.core.networking.responses.ScheduleCompleteResponse
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.networking.responses.UploadResponse
import ru.jaltatec.app.core.networking.responses.UserFeedResponse
import ru.jaltatec.app.core.networking.responses.UserContextResponse
import ru.jaltatec.app.core.storage.Storage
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
    /**
     * Sends the credentials in the request body and no Access-Token header.
     */
    @POST("authorizations/bycredentials")
    fun login(@Body credentials: Credentials): Single<LoginResponse>

    /**
     * The ESIA sign-in also carries no token; its credentials are the request body.
     */
    @POST("authorizations/esia")
    fun authorizationEsiaInfo(@Body credentials: EsiaCredentials): Single<EsiaLoginResponse>

    /**
     * The device token goes in the URL as the deviceToken query value, not in a body. As a
     * Completable, only success or failure comes back.
     */
    @POST("users/me/devices")
    fun sendDeviceToken(@Header("Access-Token") token: String, @Query("deviceToken") deviceToken: String): Completable

    /**
     * personId fills the path and the other two ids become query values; for personId 7, schoolId
     * 3 and groupId 9 the request is persons/7/new-content?schoolId=3&groupId=9.
     */
    @GET("persons/{personId}/new-content")
    fun getIsNewContentIds(
        @Path("personId") personId: Long,
        @Header("Access-Token") token: String,
        @Query("schoolId") schoolId: Long,
        @Query("groupId") groupId: Long,
    ): Single<NewContentResponse>

    @GET("users/{userId}/context")
    fun getUserContext(@Path("userId") userId: Long, @Header("Access-Token") token: String): Single<UserContextResponse>

    /**
     * The locale string goes as a query value exactly as the caller passes it; nothing here checks
     * it.
     */
    @POST("users/{userId}/language")
    fun changeLanguage(
        @Path("userId") userId: Long,
        @Header("Access-Token") token: String,
        @Query("locale") locale: String,
    ): Single<BaseResponse>

    @GET("users/{userId}/subscription")
    fun getSubscriptionInfo(@Path("userId") userId: Long, @Header("Access-Token") token: String): Single<SubscriptionInfoResponse>

    /**
     * experimentId is a String path segment, so Retrofit URL-encodes it before putting it in the
     * path.
     */
    @POST("banners/{experimentId}/shown")
    fun trackFullScreenBannerShown(@Path("experimentId") experimentId: String, @Header("Access-Token") token: String): Completable

    @Multipart
    @POST("users/{userId}/avatar")
    fun uploadAvatar(
        @Path("userId") userId: Long,
        @Header("Access-Token") token: String,
        @Part file: MultipartBody.Part,
    ): Single<UploadResponse>

    /**
     * The same multipart form as uploadAvatar, aimed at one lesson through three path ids given in
     * path order.
     */
    @Multipart
    @POST("persons/{personId}/groups/{groupId}/lessons/{lessonId}/attachments")
    fun uploadAttachment(
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("lessonId") lessonId: Long,
        @Header("Access-Token") token: String,
        @Part file: MultipartBody.Part,
    ): Single<UploadResponse>

    /**
     * Sends no Access-Token header; the task id in the path alone names the task.
     */
    @GET("tasks/{taskId}")
    fun getTaskState(@Path("taskId") taskId: String): Single<TaskStatus>

    @GET("esia/regions")
    fun getEsiaRegions(): Single<List<EsiaRegion>>

    @GET("esia/tasks/{taskId}")
    fun getEsiaTaskStatus(@Path("taskId") taskId: String): Single<TaskStatus>

    /**
     * The task is sent as an EsiaTaskWrapper body, and no token is sent.
     */
    @POST("esia/linkedusers")
    fun getLinkedUsers(@Body task: EsiaTaskWrapper): Single<LinkedUsersResponse>
    /**
     * These calls address users/me, so the token alone decides whose data is read or written.
     */
    @GET("users/me/ashyq/snils")
    fun getSnils(@Header("Access-Token") token: String): Single<AshyqSnilsResponse>

    @POST("users/me/ashyq/snils")
    fun sendSnils(@Header("Access-Token") token: String, @Body snilsRequest: SnilsRequest): Single<BaseResponse>

    @GET("users/me/ashyq/status")
    fun getAshyqStatus(@Header("Access-Token") token: String): Single<AshyqStatusResponse>

    /**
     * A POST with a UriRequest body that answers with the same AshyqStatusResponse type as
     * getAshyqStatus.
     */
    @POST("users/me/ashyq/pass")
    fun getAshyqPass(@Header("Access-Token") token: String, @Body uriRequest: UriRequest): Single<AshyqStatusResponse>

    /**
     * The Kotlin parameter sku fills the productId query value, so the request is
     * payments/validate?productId=<sku>&purchaseToken=<token>.
     */
    @POST("payments/validate")
    fun validatePayment(
        @Header("Access-Token") token: String,
        @Query("productId") sku: String,
        @Query("purchaseToken") purchaseToken: String,
    ): Single<BaseResponse>

    /**
     * Ids come first and the token last; the two overloads below forward here.
     */
    @GET("persons/{personId}/groups/{groupId}/rating")
    fun getRating(
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Header("Access-Token") token: String,
    ): Single<RatingResponse>

    /**
     * Overloads are told apart by parameter types, so a (String, Long, Long) call lands here and
     * only reorders its arguments into the annotated call above.
     */
    fun getRating(token: String, personId: Long, groupId: Long): Single<RatingResponse> = getRating(personId, groupId, token)

    /** The form of the newer screens: the signed-in user's token is read at each subscription. */
    fun getRating(personId: Long, groupId: Long): Single<RatingResponse> =
        Single.defer { getRating(personId, groupId, Storage.getAccessToken()) }

    @GET("support/faq")
    fun getFaqList(@Header("Access-Token") token: String): Single<FaqResponse>

    /** Forgets every push device token of the user (sign-out). */
    @DELETE("users/me/devices")
    fun unregisterPushToken(@Header("Access-Token") token: String): Completable

    @POST("users/me/devices/test")
    fun sendTestPush(@Header("Access-Token") token: String): Completable

    /**
     * Reads the user's push settings as a whole, while setPushSetting below changes them one at a
     * time.
     */
    @GET("users/{userId}/push-settings")
    fun getPushSettings(@Path("userId") userId: Long, @Header("Access-Token") token: String): Single<PushSettingsResponse>

    /**
     * Each call changes one setting: type names it and enabled is sent as true or false, for
     * example push-settings?type=X&enabled=false.
     */
    @POST("users/{userId}/push-settings")
    fun setPushSetting(
        @Path("userId") userId: Long,
        @Header("Access-Token") token: String,
        @Query("type") type: String,
        @Query("enabled") enabled: Boolean,
    ): Single<BaseResponse>

    /**
     * A POST with no body; the user id and token alone pick the subscription.
     */
    @POST("users/{userId}/subscription/autorenew/cancel")
    fun cancelAutoRenew(@Path("userId") userId: Long, @Header("Access-Token") token: String): Single<BaseResponse>

    /**
     * The arguments run token, groupId, personId, while the path runs personId then groupId.
     * Retrofit binds by name, so swapping the two Long ids at a call site still compiles yet asks
     * for another feed.
     */
    @GET("persons/{personId}/groups/{groupId}/feed")
    fun getUserFeed(
        @Header("Access-Token") token: String,
        @Path("groupId") groupId: Long,
        @Path("personId") personId: Long,
    ): Single<UserFeedResponse>

    /**
     * Same path as getMarkDetailsScreen without the trailing /details, and a different
     * MarkDetailsResponse type.
     */
    @GET("persons/{personId}/groups/{groupId}/marks/{markId}")
    fun getMarksDetails(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("markId") markId: Long,
    ): Single<MarkDetailsResponse>

    /**
     * The ids go wrapped in an AdsIndicatorsWrapper body, not as a bare array as in
     * sendRecentMarksViewEvent.
     */
    @POST("persons/{personId}/ads/viewed")
    fun sendAdsViewEvent(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Body ids: AdsIndicatorsWrapper,
    ): Single<BaseResponse>

    /**
     * The ids are the bare array body; the overload further down unpacks
     * RecentMarksViewEventRequest.ids into it.
     */
    @POST("persons/{personId}/marks/viewed")
    fun sendRecentMarksViewEvent(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Body ids: Array<Long>,
    ): Single<BaseResponse>

    /**
     * Topic ids are a list body, so several topics are joined in one request.
     */
    @POST("persons/{personId}/topics/join")
    fun joinTopics(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Body topicIds: List<Long>,
    ): Single<BaseResponse>

    /**
     * No body and no topic id: only the person in the path is named.
     */
    @POST("persons/{personId}/topics/refuse")
    fun refuseTopicInvitation(@Header("Access-Token") token: String, @Path("personId") personId: Long): Single<BaseResponse>

    @GET("users/me/chat/credentials")
    fun getChatCredentials(@Header("Access-Token") token: String): Single<ChatCredsResponse>

    @GET("users/me/chat/context")
    fun getChatContext(@Header("Access-Token") token: String): Single<ChatContextResponse>

    /**
     * The jids travel in a JidsWrapper body, so any number of them fits in one request.
     */
    @POST("chats/byjids")
    fun getChats(@Header("Access-Token") token: String, @Body jids: JidsWrapper): Single<ChatsResponse>

    /**
     * fromJid may be null, and Retrofit then leaves the fromJid query parameter out of the URL
     * altogether.
     */
    @GET("users/me/chat/contacts")
    fun getChatContacts(@Header("Access-Token") token: String, @Query("fromJid") fromJid: String?): Single<ChatContactsResponse>

    /**
     * Joining and leaving both take the jid as a path segment and differ only in the last segment,
     * join or leave; both are Completable.
     */
    @POST("chats/{jid}/join")
    fun joinGroupChat(@Header("Access-Token") token: String, @Path("jid") jid: String): Completable

    @POST("chats/{jid}/leave")
    fun leaveGroupChat(@Header("Access-Token") token: String, @Path("jid") jid: String): Completable
    /** The person's days in [from, to) (seconds). */
    @GET("persons/{personId}/schools/{schoolId}/groups/{groupId}/daybook")
    fun getDayBook(
        @Path("personId") personId: Long,
        @Path("schoolId") schoolId: Long,
        @Path("groupId") groupId: Long,
        @Header("Access-Token") token: String,
        @Query("from") dateFrom: Long,
        @Query("to") dateTo: Long,
    ): Single<DayBookResponse>

    /**
     * completed goes as a query value, so the request ends in homework/complete?completed=true or
     * false. The response is a ScheduleCompleteResponse rather than a BaseResponse.
     */
    @POST("persons/{personId}/lessons/{lessonId}/homework/complete")
    fun setScheduleComplete(
        @Path("personId") personId: Long,
        @Path("lessonId") lessonId: Long,
        @Header("Access-Token") token: String,
        @Query("completed") completed: Boolean,
    ): Single<ScheduleCompleteResponse>

    @GET("persons/{personId}/groups/{groupId}/lessons/{lessonId}")
    fun getLessonDetails(
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("lessonId") lessonId: Long,
        @Header("Access-Token") token: String,
    ): Single<LessonDetailsResponse>

    /**
     * fileId is a String while the other three ids are Long; all four fill path segments, and the
     * token is the only header.
     */
    @DELETE("persons/{personId}/groups/{groupId}/lessons/{lessonId}/attachments/{fileId}")
    fun deleteLessonAttachment(
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("lessonId") lessonId: Long,
        @Path("fileId") fileId: String,
        @Header("Access-Token") token: String,
    ): Single<BaseResponse>

    /**
     * Answers with a bare list of ChildLocationInfo rather than a response object.
     */
    @GET("users/{userId}/tracker/children")
    fun getChildrenLocationInfo(@Path("userId") userId: Long, @Header("Access-Token") token: String): Single<List<ChildLocationInfo>>

    /**
     * mode is passed through as a query string value; nothing here limits it.
     */
    @GET("users/{userId}/persons/{personId}/tracker/history")
    fun getLocationHistory(
        @Path("userId") userId: Long,
        @Path("personId") personId: Long,
        @Header("Access-Token") token: String,
        @Query("mode") mode: String,
    ): Single<List<Location>>

    /**
     * The zone is the request body; deleteZone below removes one by its Long zoneId.
     */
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

    /**
     * The response type is written in full because another MarkDetailsResponse is imported for
     * getMarksDetails, and two types with one simple name cannot both be imported without an
     * alias.
     */
    @GET("persons/{personId}/groups/{groupId}/marks/{markId}/details")
    fun getMarkDetailsScreen(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("markId") markId: Long,
    ): Single<ru.jaltatec.app.core.networking.markDetailsScreen.MarkDetailsResponse>

    /**
     * The report over all subjects. The two calls below narrow it to one subject by Long id or one
     * area group by String, and both answer with ReportDetailsResponse.
     */
    @GET("persons/{personId}/groups/{groupId}/reports")
    fun getGradesReport(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
    ): Single<GradesReportResponse>

    @GET("persons/{personId}/groups/{groupId}/reports/subjects/{subjectId}")
    fun getGradesReportBySubject(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("subjectId") subjectId: Long,
    ): Single<ReportDetailsResponse>

    @GET("persons/{personId}/groups/{groupId}/reports/areas/{knowledgeAreaGroup}")
    fun getGradesReportByGroup(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("knowledgeAreaGroup") knowledgeAreaGroup: String,
    ): Single<ReportDetailsResponse>

    @GET("persons/{personId}/groups/{groupId}/subjects/{subjectId}/periods/{periodId}/marks")
    fun getSubjectMarks(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("subjectId") subjectId: Long,
        @Path("periodId") periodId: Long,
    ): Single<SubjectMarksResponse>

    /**
     * This method, getFinalGrades and getSubjectDetails each have a token-less overload further
     * down that defers to them; getSubjectMarks has none.
     */
    @GET("persons/{personId}/groups/{groupId}/periods/{periodId}/marks")
    fun getPersonMarks(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("periodId") periodId: Long,
    ): Single<MarksResponse>

    @GET("persons/{personId}/groups/{groupId}/final-marks")
    fun getFinalGrades(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
    ): Single<FinalMarksResponse>

    @GET("persons/{personId}/groups/{groupId}/subjects/{subjectId}/periods/{periodId}/details")
    fun getSubjectDetails(
        @Header("Access-Token") token: String,
        @Path("personId") personId: Long,
        @Path("groupId") groupId: Long,
        @Path("subjectId") subjectId: Long,
        @Path("periodId") periodId: Long,
    ): Single<SubjectDetailsResponse>

    /** The forms of the newer grades code: the signed-in user's token is read at each subscription. */
    fun getPersonMarks(personId: Long, groupId: Long, periodId: Long): Single<MarksResponse> =
        Single.defer { getPersonMarks(Storage.getAccessToken(), personId, groupId, periodId) }

    /**
     * As with getPersonMarks, Storage is read inside defer, so each subscription sends the token
     * saved at that moment, even if the Single was built before sign-in.
     */
    fun getFinalGrades(personId: Long, groupId: Long): Single<FinalMarksResponse> =
        Single.defer { getFinalGrades(Storage.getAccessToken(), personId, groupId) }

    fun getSubjectDetails(personId: Long, groupId: Long, subjectId: Long, periodId: Long): Single<SubjectDetailsResponse> =
        Single.defer { getSubjectDetails(Storage.getAccessToken(), personId, groupId, subjectId, periodId) }

    /**
     * Both request.ids and the token are read inside the defer lambda, so they are taken at
     * subscription and then sent as the bare array body of the token-first overload.
     */
    fun sendRecentMarksViewEvent(personId: Long, request: RecentMarksViewEventRequest): Single<BaseResponse> =
        Single.defer { sendRecentMarksViewEvent(Storage.getAccessToken(), personId, request.ids) }

    /**
     * A Completable, so any response body is discarded and only the status decides success.
     */
    @POST("persons/{personId}/posts/viewed")
    fun markPostsAsViewed(
        @Path("personId") personId: Long,
        @Header("Access-Token") token: String,
        @Body indicators: ru.jaltatec.app.core.networking.responses.PostIndicatorsWrapper,
    ): Completable

    /**
     * fromCommentId is a nullable String here; a null leaves it out of the query, while limit is
     * always sent.
     */
    @GET("posts/{eventKey}/comments")
    fun getPostComments(
        @Path("eventKey") eventKey: String,
        @Header("Access-Token") token: String,
        @Query("fromCommentId") fromCommentId: String?,
        @Query("limit") limit: Int,
    ): Single<ru.jaltatec.app.core.networking.responses.PostCommentsResponse>

    /**
     * parentCommentId fills the {commentId} segment. fromCommentId is a non-null Long here, so it
     * is always in the query, unlike in getPostComments.
     */
    @GET("posts/{eventKey}/comments/{commentId}/comments")
    fun getCommentReplies(
        @Path("eventKey") eventKey: String,
        @Path("commentId") parentCommentId: Long,
        @Header("Access-Token") token: String,
        @Query("fromCommentId") fromCommentId: Long,
        @Query("limit") limit: Int,
    ): Single<ru.jaltatec.app.core.networking.responses.PostCommentsResponse>

    /** body: text, eventSign, eventUrl */
    @POST("posts/{eventKey}/comments")
    fun addPostComment(
        @Path("eventKey") eventKey: String,
        @Header("Access-Token") token: String,
        @Body body: Map<String, String>,
    ): Single<ru.jaltatec.app.core.networking.responses.SendMessageResponse>

    /**
     * Liking is a POST with a LikesRequest body and unliking is a DELETE on the same
     * likes/{externalId} path; both answer with a LikesResponse.
     */
    @POST("likes/{externalId}")
    fun setLike(
        @Path("externalId") externalId: String,
        @Header("Access-Token") token: String,
        @Body request: ru.jaltatec.app.core.networking.requests.LikesRequest,
    ): Single<ru.jaltatec.app.core.networking.responses.LikesResponse>

    @DELETE("likes/{externalId}")
    fun removeLike(
        @Path("externalId") externalId: String,
        @Header("Access-Token") token: String,
    ): Single<ru.jaltatec.app.core.networking.responses.LikesResponse>

    /**
     * A Completable with no body; the club id and token alone name the subscription.
     */
    @POST("clubs/{clubId}/unsubscribe")
    fun clubUnsubscribe(@Path("clubId") clubId: Long, @Header("Access-Token") token: String): Completable
}
