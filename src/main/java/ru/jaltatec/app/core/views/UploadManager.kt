/*
 * Uploads a file chosen by Uri as either a lesson attachment or a user avatar, then polls the
 * server task that the upload created until that task ends. Each upload gets a random UUID that
 * keys an UploadDescriptor in uploadTaskPool, which holds the listener and the current disposable.
 * States go InProgress, then Checking while polling, then Completed or Error. The success handler
 * swaps the upload subscription in the descriptor for the polling subscription, and both are added
 * to compositeDisposable.
 */
package ru.jaltatec.app.core.views

import android.content.Context
import android.net.Uri
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import ru.jaltatec.app.core.UploadRemoteRepository
import ru.jaltatec.app.core.networking.responses.UploadResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.views.UploadQueueManager.TaskState.State
import ru.jaltatec.esiaauthorizator.data.TaskStatus
import java.util.UUID

class UploadManager(appContext: Context, private val repository: UploadRemoteRepository)
    : UploadQueueManager(appContext) {

    fun uploadAttachment(uri: Uri, personId: Long, groupId: Long, lessonId: Long,
                         listener: StateListener? = null): UUID? {
        val filePart = getBodyFromUri(uri, applicationContext)
        // If no request body can be built from the Uri, nothing is started and null is returned.
        if (filePart != null) {
            val uid = UUID.randomUUID()
            // The access token is read inside fromCallable, so it is fetched when the chain is
            // subscribed, not when this method is called.
            val uploadDisposable = Single.fromCallable { Storage.getAccessToken() }
                    .flatMap { accessToken -> repository.uploadAttachment(accessToken, personId, groupId, lessonId, filePart) }
                    .doOnSubscribe { disposable ->
                        uploadTaskPool.put(uid, UploadDescriptor(uri, disposable, listener))
                        // The descriptor is stored in doOnSubscribe, before the request runs, so
                        // both result handlers can find the listener by uid.
                        notifyListener(TaskState(uid, State.InProgress))
                    }
                    .subscribe(
                            { uploadResponse -> handleUploadSuccess(uploadResponse, uid) },
                            { throwable -> handleUploadError(throwable, uid) }
                    )
            compositeDisposable.add(uploadDisposable)
            return uid
        }
        return null
    }

    internal fun handleUploadSuccess(uploadResponse: UploadResponse, uid: UUID) {
        val taskStateConsumer = Consumer<TaskStatus> { task ->
            task.taskStatus.let {
                // Any status other than Completed, including null, reports Checking and leaves the
                // pool entry in place for later polls.
                if (it == TaskStatus.TaskState.Completed.ordinal) {
                    notifyListenerAndRemove(TaskState(uid, State.Completed))
                } else {
                    notifyListener(TaskState(uid, State.Checking))
                }
            }
        }
        val errorConsumer = Consumer<Throwable> {
            notifyListenerAndRemove(TaskState(uid, State.Error))
        }
        if (uploadResponse.hasError()) {
            notifyListenerAndRemove(TaskState(uid, State.Error))
        } else {
            runTaskStateChecker(uploadResponse.taskId ?: "", uid, taskStateConsumer, errorConsumer)
        }
    }

    internal fun handleUploadError(throwable: Throwable, uid: UUID) {
        throwable.printStackTrace()
        // The listener is read before the entry is removed, because removing it first would lose
        // the listener.
        uploadTaskPool[uid]?.listener?.stateChanged(TaskState(uid, State.Error))
        uploadTaskPool.remove(uid)
    }

    /**
     * This follows the same flow as uploadAttachment but sends the file through uploadAvatar, and
     * the listener has no default value.
     */
    fun uploadUserAvatar(uri: Uri, userId: Long, listener: StateListener?): UUID? {
        val filePart = getBodyFromUri(uri, applicationContext)
        if (filePart != null) {
            val uid = UUID.randomUUID()
            val uploadDisposable = Single.fromCallable { Storage.getAccessToken() }
                    .flatMap { accessToken -> repository.uploadAvatar(accessToken, userId, filePart) }
                    .doOnSubscribe { disposable ->
                        uploadTaskPool.put(uid, UploadDescriptor(uri, disposable, listener))
                        notifyListener(TaskState(uid, State.InProgress))
                    }
                    .subscribe(
                            { uploadResponse -> handleUploadSuccess(uploadResponse, uid) },
                            { throwable -> handleUploadError(throwable, uid) }
                    )
            compositeDisposable.add(uploadDisposable)
            return uid
        }
        return null
    }

    // Polls the task state until it is completed; Error and Expired end the stream with an error
    private fun runTaskStateChecker(taskId: String, uid: UUID,
                                    consumer: Consumer<in TaskStatus>,
                                    errorConsumer: Consumer<Throwable>) {
        val uploadDescriptor: UploadDescriptor? = uploadTaskPool[uid]
        // repeatWhen resubscribes each time getTaskState completes, with no delay between polls.
        // takeUntil stops after the first status the predicate accepts, and that status still
        // reaches the consumer. An exception thrown by the predicate goes to errorConsumer.
        val taskDisposable = repository.getTaskState(taskId)
                .repeatWhen { t -> t }
                .takeUntil(Predicate { status -> areTaskCompleted(status) })
                .subscribe(consumer, errorConsumer)
        // The upload subscription has already delivered its result. Replacing it with the polling
        // disposable lets the descriptor's disposable cancel the polling.
        uploadDescriptor?.disposable?.let {
            if (!it.isDisposed) it.dispose()
        }
        uploadDescriptor?.disposable = taskDisposable
        compositeDisposable.add(taskDisposable)
    }

    private fun areTaskCompleted(task: TaskStatus): Boolean {
        // A null status returns false, so polling continues. Error or Expired throws, which ends
        // the stream through errorConsumer, and that reports Error and removes the entry.
        task.taskStatus?.let { status ->
            if (status == TaskStatus.TaskState.Error.ordinal)
                throw Exception(TaskStatus.TaskState.Error.name)
            if (status == TaskStatus.TaskState.Expired.ordinal)
                throw Exception(TaskStatus.TaskState.Expired.name)
            return status == TaskStatus.TaskState.Completed.ordinal
        }
        return false
    }

}
