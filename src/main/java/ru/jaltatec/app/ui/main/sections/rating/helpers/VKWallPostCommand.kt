/*
 * Runs synchronously on the VK API manager. Each photo is uploaded and saved one after another,
 * and then a single wall.post call carries the message and the attachments. A failing call or a
 * missing JSON field throws out of onExecute, so the post is not sent after a failed upload.
 */
package ru.jaltatec.app.ui.main.sections.rating.helpers

import android.net.Uri
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKHttpPostCall
import com.vk.api.sdk.VKMethodCall
import com.vk.api.sdk.internal.ApiCommand
import org.json.JSONObject

/** Posts the message with the photos (uploaded first) and the link on the signed-in user's wall; answers the post id. */
class VKWallPostCommand(
    private val message: String?,
    private val photos: List<Uri>,
    private val link: String?,
) : ApiCommand<Int>() {

    override fun onExecute(manager: VKApiManager): Int {
        // The attachments keep the photo order and end with the link, if any, joined by commas.
        // Two photos and a link give "photo5_10,photo5_11,<link>".
        val attachments = photos.map { uploadPhoto(manager, it) } + listOfNotNull(link)
        val post = method(manager, "wall.post")
            .args("message", message.orEmpty())
            .args("attachments", attachments.joinToString(","))
            .build()
        return manager.execute(post) { response(it).getInt("post_id") }
    }

    /**
     * Each photo takes three steps. First it asks for the wall upload URL, then it posts the file
     * there as "photo" named image.jpg, and last it passes the returned server, photo and hash to
     * photos.saveWallPhoto.
     */
    private fun uploadPhoto(manager: VKApiManager, photo: Uri): String {
        val uploadUrl = manager.execute(method(manager, "photos.getWallUploadServer").build()) {
            response(it).getString("upload_url")
        }
        val upload = VKHttpPostCall.Builder().url(uploadUrl).args("photo", photo, "image.jpg").build()
        val uploaded = manager.execute(upload, null) { JSONObject(it) }
        val save = method(manager, "photos.saveWallPhoto")
            .args("server", uploaded.getString("server"))
            .args("photo", uploaded.getString("photo"))
            .args("hash", uploaded.getString("hash"))
            .build()
        return manager.execute(save) {
            // The first saved photo's owner_id and id form the attachment string.
            JSONObject(it).getJSONArray("response").getJSONObject(0).let { saved ->
                "photo${saved.getLong("owner_id")}_${saved.getLong("id")}"
            }
        }
    }

    private fun method(manager: VKApiManager, name: String) =
        VKMethodCall.Builder().method(name).version(manager.config.version)

    private fun response(body: String) = JSONObject(body).getJSONObject("response")
}
