/*
 * Declares the upload and task-status calls as RxJava Singles. RemoteUploadRepository implements
 * them by forwarding to dnevnikApi from RemoteRepository, putting the ids first, then the token,
 * then the multipart body.
 */
package ru.jaltatec.app.core

import io.reactivex.Single
import okhttp3.MultipartBody
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.responses.UploadResponse
import ru.jaltatec.esiaauthorizator.data.TaskStatus

/** Uploads of files; the backend processes each as a task whose state is polled. */
interface UploadRemoteRepository {
    /**
     * The token is passed on every call rather than held by the repository.
     */
    fun uploadAttachment(token: String, personId: Long, groupId: Long, lessonId: Long, part: MultipartBody.Part): Single<UploadResponse>
    fun uploadAvatar(token: String, userId: Long, part: MultipartBody.Part): Single<UploadResponse>
    fun getTaskState(taskId: String): Single<TaskStatus>
}

class RemoteUploadRepository : RemoteRepository(), UploadRemoteRepository {
    override fun uploadAttachment(token: String, personId: Long, groupId: Long, lessonId: Long, part: MultipartBody.Part) =
        dnevnikApi.uploadAttachment(personId, groupId, lessonId, token, part)

    override fun uploadAvatar(token: String, userId: Long, part: MultipartBody.Part): Single<UploadResponse> =
        dnevnikApi.uploadAvatar(userId, token, part)

    /**
     * Only the task id is sent for a status check, with no token.
     */
    override fun getTaskState(taskId: String): Single<TaskStatus> = dnevnikApi.getTaskState(taskId)
}
