/*
 * Declares attachment operations, each returning an RxJava Single: uploading a multipart file part
 * returns a task state, and the other two calls look up a task's state or container info by its
 * id.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.repository

import io.reactivex.Single
import okhttp3.MultipartBody
import ru.jaltatec.chat.data.responses.ContainerInfoResponse
import ru.jaltatec.chat.data.responses.TaskStateResponse

interface AttachmentRepository {
    fun uploadMessengerAttachment(token: String, body: MultipartBody.Part): Single<TaskStateResponse>

    fun getTaskState(token: String, taskId: String): Single<TaskStateResponse>

    fun getContainerInfo(token: String, taskId: String): Single<ContainerInfoResponse>
}
