/*
 * Uploads attachments and user avatars through the repository, then polls the server task until it
 * finishes. Each upload gets a random UUID that keys its UploadDescriptor in uploadTaskPool. It
 * also reports progress to listeners as InProgress, then Checking, and finally Completed or Error.
 * A successful upload response hands over to runTaskStateChecker, which repeats getTaskState one
 * second after each reply. When the polling starts, its subscription replaces the upload
 * subscription in the descriptor. areTaskCompleted decides when polling stops or fails.
 */
package ru.jaltatec.app.core.networking

import android.content.Context
import android.net.Uri
import io.reactivex.functions.Consumer
import java.util.UUID
import java.util.concurrent.TimeUnit
import ru.jaltatec.app.core.UploadRemoteRepository
import ru.jaltatec.app.core.networking.responses.UploadResponse
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.esiaauthorizator.data.TaskStatus

class UploadManager(
        appContext: Context,
        private val repository: UploadRemoteRepository,
        val settingsRepository: SettingsRepository
) : UploadQueueManager(appContext) {

    fun uploadAttachment(uri: Uri,
                         personId: Long,
                         groupId: Long,
                         lessonId: Long,
                         listener: StateListener? = null): UUID? {

        val uid: UUID
        val body = getBodyFromUri(uri, applicationContext)
        // A null body means the Uri could not be read, so nothing is queued and the caller gets
        // null instead of an id.
        if (body != null) {
            uid = UUID.randomUUID()
            // The pool entry and the InProgress event are created in doOnSubscribe, so they exist
            // before either result handler looks up the uid.
            val uploadObserver = repository.uploadAttachment(personId, groupId, lessonId, body)
                    .doOnSubscribe { d ->
                        uploadTaskPool[uid] = UploadDescriptor(uri, d, listener)
                        notifyListener(TaskState(uid, TaskState.State.InProgress))
                    }
            compositeDisposable.add(
                    uploadObserver.subscribe(
                            { response ->
                                handleUploadSuccess(response, uid)
                            },
                            {
                                handleUploadError(it, uid)
                            }
                    )
            )
        } else return null

        return uid
    }

    private fun handleUploadSuccess(response: UploadResponse, uid: UUID) {
        // The upload reply carries only a server task id, and completion is known only after
        // polling that task.
        runTaskStateChecker(response.taskId ?: "", uid,
                Consumer {
                    when {
                        // takeUntil passes the Completed item through before stopping, so this
                        // branch sees it. Any other status that does not throw reports Checking
                        // and polling continues.
                        it.taskStatus == TaskStatus.TaskState.Completed.ordinal -> notifyListenerAndRemove(TaskState(uid, TaskState.State.Completed))
                        else -> notifyListener(TaskState(uid, TaskState.State.Checking))
                    }
                },
                Consumer {
                    // Reached when polling fails, including the Error and Expired statuses that
                    // areTaskCompleted turns into exceptions.
                    notifyListenerAndRemove(TaskState(uid, TaskState.State.Error))
                }
        )
    }

    private fun handleUploadError(throwable: Throwable, uid: UUID) {
        throwable.printStackTrace()
        // The listener is called straight from the descriptor, and then the entry is dropped from
        // the pool.
        uploadTaskPool[uid]?.listener?.stateChanged(TaskState(uid, TaskState.State.Error))
        uploadTaskPool.remove(uid)
    }

    fun uploadUserAvatar(uri: Uri,
                         userId: Long,
                         listener: StateListener?): UUID {

        val body = getBodyFromUri(uri, applicationContext)
        val uid = UUID.randomUUID()

        compositeDisposable.add(
                repository.uploadAvatar(userId, body)
                        .doOnSubscribe { d ->
                            uploadTaskPool[uid] = UploadDescriptor(uri, d, listener)
                            notifyListener(TaskState(uid, TaskState.State.InProgress))
                        }
                        .subscribe(
                                {
                                    handleUploadSuccess(it, uid)
                                },
                                {
                                    handleUploadError(it, uid)
                                }
                        )
        )

        return uid
    }

    private fun runTaskStateChecker(
            taskId: String,
            uid: UUID,
            onSuccess: Consumer<in TaskStatus>,
            onError: Consumer<Throwable>
    ) {

        // The descriptor is read first so that its disposable can be swapped for the polling one
        // below.
        val activeTask = uploadTaskPool[uid]
        // Poll the task state until it is completed, failed or expired
        val taskDisposable = repository.getTaskState(taskId)
                .repeatWhen { completed ->
                    completed.delay(1, TimeUnit.SECONDS)
                }
                .takeUntil { areTaskCompleted(it) }
                .subscribe(onSuccess, onError)

        // The stored disposable belongs to the upload subscription, which has already emitted. It
        // is disposed and replaced, so the descriptor then holds the polling subscription.
        activeTask?.disposable?.let {
            if (!it.isDisposed)
                it.dispose()
        }

        activeTask?.disposable = taskDisposable
        // The polling is added even when no pool entry exists, so it is still tracked with the
        // other subscriptions.
        compositeDisposable.add(taskDisposable)

    }

    private fun areTaskCompleted(task: TaskStatus): Boolean {
        when {
            // Error and Expired are thrown rather than returned, so the stream ends through
            // onError instead of polling forever.
            task.taskStatus == TaskStatus.TaskState.Error.ordinal -> throw Exception(TaskStatus.TaskState.Error.name)
            task.taskStatus == TaskStatus.TaskState.Expired.ordinal -> throw Exception(TaskStatus.TaskState.Expired.name)
            task.taskStatus == TaskStatus.TaskState.Completed.ordinal -> return true
        }
        return false
    }
}
