/*
 * Uploads a user's avatar away from the main thread. uploadAvatar starts the service with the
 * image Uri as the intent data and the user id as an extra. onHandleIntent, running on the
 * IntentService worker thread, hands both to an UploadManager backed by RemoteUploadRepository.
 * When the listener reports the Completed state, it pushes an Avatar for that user to
 * AvatarChangeProvider.avatars.
 */
package ru.jaltatec.app.core

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.jaltatec.app.core.networking.responses.Avatar
import ru.jaltatec.app.core.utils.AvatarChangeProvider
import ru.jaltatec.app.core.views.UploadManager
import ru.jaltatec.app.core.views.UploadQueueManager

/** Uploads a user's new avatar; a finished upload is announced through AvatarChangeProvider. */
@Suppress("DEPRECATION")
class UploadIntentService : IntentService("UploadIntentService") {
    companion object {
        private const val EXTRA_USER_ID = "userId"

        fun uploadAvatar(context: Context, uri: Uri, userId: Long) {
            context.startService(
                Intent(context, UploadIntentService::class.java).setData(uri).putExtra(EXTRA_USER_ID, userId)
            )
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // An intent without a Uri is dropped. A missing user id falls back to 0L.
        val uri = intent?.data ?: return
        val userId = intent.getLongExtra(EXTRA_USER_ID, 0L)
        UploadManager(applicationContext, RemoteUploadRepository())
            .uploadUserAvatar(uri, userId, object : UploadQueueManager.StateListener {
                override fun stateChanged(state: UploadQueueManager.TaskState) {
                    if (state.state == UploadQueueManager.TaskState.State.Completed) {
                        AvatarChangeProvider.avatars.onNext(Avatar(userId))
                    }
                }
            })
    }
}
