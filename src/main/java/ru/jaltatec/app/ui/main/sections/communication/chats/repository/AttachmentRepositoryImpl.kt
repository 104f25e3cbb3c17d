/*
 * Implements the attachment repository by forwarding each call, with its token and arguments
 * unchanged, to the attachment API object. No caching, mapping or error handling is added here, so
 * when the work runs and how errors surface depends entirely on the Single the API returns.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.repository

import io.reactivex.Single
import okhttp3.MultipartBody
import ru.jaltatec.app.core.networking.DnevnikAttachmentApi
import ru.jaltatec.chat.data.responses.ContainerInfoResponse
import ru.jaltatec.chat.data.responses.TaskStateResponse

class AttachmentRepositoryImpl(val api: DnevnikAttachmentApi) : AttachmentRepository {
    override fun uploadMessengerAttachment(
        token: String,
        body: MultipartBody.Part
    ): Single<TaskStateResponse> = api.uploadMessengerAttachment(token, body)

    override fun getTaskState(token: String, taskId: String): Single<TaskStateResponse> =
        api.getTaskState(token, taskId)

    override fun getContainerInfo(token: String, taskId: String): Single<ContainerInfoResponse> =
        api.getContainerInfo(token, taskId)
}
