/*
 * Holds upload tasks by UUID together with their file URI, subscription and state listener, and
 * builds the multipart file part for a URI. notifyListener routes a TaskState to the listener of
 * the task with that uid, and notifyListenerAndRemove also drops the task. Tasks are put into
 * uploadTaskPool by the caller; a state for an unknown uid is ignored.
 */
package ru.jaltatec.app.core.views

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.UUID
import okhttp3.MultipartBody
import ru.jaltatec.app.core.utils.ContentUriRequestBody

/** Uploads files one task each, telling each task's listener how it goes. */
open class UploadQueueManager(appContext: Context) {
    val applicationContext: Context = appContext.applicationContext
    val uploadTaskPool: MutableMap<UUID, UploadDescriptor> = mutableMapOf()
    val compositeDisposable = CompositeDisposable()

    class UploadDescriptor(val uri: Uri, var disposable: Disposable?, val listener: StateListener?)

    interface StateListener {
        fun stateChanged(state: TaskState)
    }

    class TaskState(val uid: UUID, val state: State, val payload: Bundle? = null) {
        enum class State { InProgress, Checking, Completed, Error }
    }

    /** The file as the "file" part of a form, or null when it can't be read. */
    fun getBodyFromUri(uri: Uri, context: Context): MultipartBody.Part? {
        val resolver = context.contentResolver
        // The name comes from the provider's DISPLAY_NAME, else the URI's last path segment; with
        // neither, the method returns null.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: return null
        // Opening and closing the stream once checks that the content is readable before the part
        // is built; the body reopens it when the request is written.
        if (resolver.openInputStream(uri)?.use { true } != true) return null
        return MultipartBody.Part.createFormData("file", name, ContentUriRequestBody(resolver, uri))
    }

    fun notifyListener(state: TaskState) {
        uploadTaskPool[state.uid]?.listener?.stateChanged(state)
    }

    fun notifyListenerAndRemove(state: TaskState) {
        notifyListener(state)
        // Removed only after notifying, since notifyListener finds the listener through the pool.
        uploadTaskPool.remove(state.uid)
    }
}
