/*
 * Uploads a file read from a Uri and follows it until a file link is ready, reporting each stage
 * as a state change keyed by a random UUID. The upload runs on the io scheduler, and its response
 * starts a poll of the server task state once a second. When the task reports Completed, the
 * container info is fetched and the first file's link is passed in a Bundle under LINK_EXTRA. Each
 * stage keeps its subscription in the uploadTaskPool entry for that UUID, replacing the one before
 * it, and also adds it to compositeDisposable.
 */
package ru.jaltatec.app.core.views

import android.content.Context
import android.net.Uri
import android.os.Bundle

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

import java.util.UUID
import java.util.concurrent.TimeUnit

import ru.jaltatec.chat.data.responses.Task
import ru.jaltatec.chat.data.responses.ContainerInfoResponse
import ru.jaltatec.chat.data.responses.TaskStateResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.AttachmentRepository

class UploadAttachmentsManager(
    appContext: Context,
    private val attachmentRepository: AttachmentRepository
) : UploadQueueManager(appContext) {

    companion object {
        const val LINK_EXTRA = "link"
    }

    fun uploadMessengerAttachment(
        uri: Uri,
        listener: StateListener? = null
    ): UUID? {
        // If no request body can be built from the Uri, null is returned and nothing is queued.
        val body = getBodyFromUri(uri, applicationContext) ?: return null
        val uid = UUID.randomUUID()
        // The token is read inside fromCallable, so it is taken when the chain is subscribed on
        // the io thread rather than when this method is called.
        Single.fromCallable { Storage.accessToken }
            .flatMap { token -> attachmentRepository.uploadMessengerAttachment(token, body) }
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { disposable ->
                uploadTaskPool[uid] = UploadDescriptor(uri, disposable, listener)
                notifyListener(TaskState(uid, TaskState.State.InProgress))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .also { compositeDisposable.add(it.subscribe(
                Consumer { handleAttachmentUploadSuccess(it, uid) },
                Consumer { handleAttachmentUploadError(it, uid) }
            )) }

        return uid
    }

    // Polls the task state once a second until the task completes or fails
    private fun runTaskStateChecker(
        taskId: String,
        uid: UUID,
        onSuccess: Consumer<in TaskStateResponse>,
        onError: Consumer<Throwable>
    ) {
        val descriptor = uploadTaskPool[uid]
        // Each round is one request followed by a one-second delay, and repeatWhen subscribes
        // again after every round. takeUntil passes the Completed response on and then stops. A
        // Failed or NotSet state throws inside the predicate and reaches onError.
        val disposable = attachmentRepository
            .getTaskState("", taskId)
            .delay(1, TimeUnit.SECONDS, Schedulers.io())
            .repeatWhen { it }
            .takeUntil(Predicate { areTaskCompleted(it) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, onError)

        // The upload subscription is disposed, and the entry now holds the polling request in its
        // place.
        descriptor?.disposable?.run {
            if (!isDisposed) dispose()
        }
        descriptor?.disposable = disposable
        compositeDisposable.add(disposable)
    }

    private fun areTaskCompleted(task: TaskStateResponse): Boolean {
        return when (task.uploadTask.state) {
            Task.State.Failed.name -> throw Exception(Task.State.Failed.name)
            Task.State.NotSet.name -> throw Exception(Task.State.NotSet.name)
            Task.State.Completed.name -> true
            else -> false
        }
    }

    /**
     * Polling has already stopped at Completed, so its subscription is disposed and the container
     * info request takes its place.
     */
    private fun getContainerIdAndFinish(uid: UUID, taskResponse: TaskStateResponse) {
        uploadTaskPool[uid]?.run {
            if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
            disposable = attachmentRepository.getContainerInfo("", taskResponse.uploadTask.containerId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ finishUpload(uid, it) }, { notifyListenerAndRemove(TaskState(uid, TaskState.State.Error)) })
        }
        uploadTaskPool[uid]?.disposable?.let { compositeDisposable.add(it) }
    }

    private fun finishUpload(uid: UUID, body: ContainerInfoResponse) {
        val file = body.files?.firstOrNull() ?: return
        val bundle = Bundle().apply { putString(LINK_EXTRA, file.fileLink) }
        notifyListenerAndRemove(TaskState(uid, TaskState.State.Completed, bundle))
    }

    internal fun handleAttachmentUploadSuccess(body: TaskStateResponse, uid: UUID) {
        // Every poll result reaches this consumer, so each state before Completed is reported as
        // Checking.
        val onTaskCompleted = Consumer<TaskStateResponse> { response ->
            if (response.uploadTask.state == TaskState.State.Completed.name) getContainerIdAndFinish(uid, response)
            else notifyListener(TaskState(uid, TaskState.State.Checking))
        }
        val onError = Consumer<Throwable> { notifyListenerAndRemove(TaskState(uid, TaskState.State.Error)) }

        if (body.hasError()) {
            notifyListenerAndRemove(TaskState(uid, TaskState.State.Error))
        } else {
            runTaskStateChecker(body.uploadTask.id ?: "", uid, onTaskCompleted, onError)
        }
    }

    /**
     * The listener is told Error directly, and then the entry is dropped from the pool.
     */
    internal fun handleAttachmentUploadError(e: Throwable, uid: UUID) {
        e.printStackTrace()
        uploadTaskPool[uid]?.listener?.stateChanged(TaskState(uid, TaskState.State.Error))
        uploadTaskPool.remove(uid)
    }
}
