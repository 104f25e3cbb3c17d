/*
 * Retrofit interface for chat file uploads. uploadMessengerAttachment sends the file and answers
 * with a TaskStateResponse, getTaskState reads a task's state by its id, and getContainerInfo
 * fetches a container by id; every call sends the Access-Token header.
 */
package ru.jaltatec.app.core.networking

import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Header
import ru.jaltatec.chat.data.responses.ContainerInfoResponse
import ru.jaltatec.chat.data.responses.TaskStateResponse

/** The backend's upload of files sent in chats: an upload task, its state, and the container it fills. */
interface DnevnikAttachmentApi {
    /**
     * The part is sent as given, so the caller sets its form name and content type.
     */
    @Multipart
    @POST("messenger/attachments")
    fun uploadMessengerAttachment(@Header("Access-Token") token: String, @Part file: MultipartBody.Part): Single<TaskStateResponse>

    @GET("messenger/tasks/{taskId}")
    fun getTaskState(@Header("Access-Token") token: String, @Path("taskId") taskId: String): Single<TaskStateResponse>

    @GET("messenger/containers/{id}")
    fun getContainerInfo(@Header("Access-Token") token: String, @Path("id") id: String): Single<ContainerInfoResponse>
}
