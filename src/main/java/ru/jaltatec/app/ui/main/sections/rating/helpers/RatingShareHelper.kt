/*
 * Shares a user's rating results through a system chooser, a VK wall post or an OK post, and logs
 * the outcome of the social posts. Each share method first stores its data in the shared companion
 * field, and the result callbacks later map that field with RankingPlaceMapper. When the user is
 * not signed in, the VK or OK login flow is started instead of posting. Login results and the OK
 * posting result come back through handleActivityResult, which the hosting activity has to call
 * with its activity results; login outcomes then reach listeners as VkLoginEvent or OkLoginEvent
 * on the default EventBus.
 */
package ru.jaltatec.app.ui.main.sections.rating.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bumptech.glide.Glide
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.rating.OkLoginEvent
import ru.jaltatec.app.ui.main.sections.rating.VkLoginEvent
import ru.jaltatec.app.ui.main.sections.rating.view.LoginEvent
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.OkListener
import ru.ok.android.sdk.util.OkAuthType

class RatingShareHelper {
    enum class Channel {
        Ok, Vk, Other
    }

    /**
     * The share text goes in as the subject and the first place's sharing image URL as the body;
     * no result is logged on this path.
     */
    fun share(context: Context, data: RankingPlacesWrapper) {
        lastPostedRankingPlacesWrapper = data
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, data.getShareText(context))
            putExtra(Intent.EXTRA_TEXT, data.rankingPlaces?.firstOrNull()?.sharingImageUrl)
            context.startActivity(Intent.createChooser(this, context.getString(R.string.share_with)))
        }
    }


    /**
     * When VK is not signed in, this call only starts the login screen and posts nothing.
     */
    fun shareWithVk(activity: Activity, data: RankingPlacesWrapper) {
        lastPostedRankingPlacesWrapper = data

        if (VK.isLoggedIn()) {
            // Both outcomes log the mapped data of the last stored share, which can differ from
            // this data if another share ran in between; success logs "VK;ok;" followed by the
            // result.
            val onVkSend = object : VKApiCallback<Int> {
                override fun success(result: Int) {
                    val log = lastPostedRankingPlacesWrapper?.let { RankingPlaceMapper.map(it) }
                    Log.logRatingShareResult(activity, activity::class.java, log.orEmpty(), "VK;ok;$result")
                }

                override fun fail(error: Exception) {
                    val log = lastPostedRankingPlacesWrapper?.let { RankingPlaceMapper.map(it) }
                    Log.logRatingShareResult(activity, activity::class.java, log.orEmpty(), "VK;error;null")
                }
            }

            val text = data.getShareText(activity)
            val url = data.rankingPlaces?.firstOrNull()?.appUrl

            // A null first place makes the Maybe complete empty, so neither subscriber callback
            // runs and nothing is posted or logged.
            Maybe.fromCallable { data.rankingPlaces?.firstOrNull() }
                    .map {
                        // Glide downloads the image to a local file, and get() blocks, which is
                        // why the chain subscribes on the io scheduler.
                        return@map Glide.with(activity)
                                .asFile()
                                .load(it.sharingImageUrl)
                                .submit()
                                .get()
                    }
                    .subscribeOn(Schedulers.io())
                    .map { Uri.fromFile(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The downloaded file's URI is the only photo in the wall post, together
                        // with the share text and the first place's app URL.
                        VK.execute(VKWallPostCommand(text, listOf(it), url), onVkSend)
                    }, {
                        it.printStackTrace()
                        // A failed image download ends the share as a failed post.
                        onVkSend.fail(Exception(it))
                    })
        } else {
            VK.login(activity, arrayListOf(VKScope.WALL, VKScope.PHOTOS))
        }
    }

    /**
     * With valid stored tokens the post is made at once; otherwise authorization is requested and
     * nothing is posted in this call.
     */
    fun shareWithOk(activity: Activity, data: RankingPlacesWrapper) {
        lastPostedRankingPlacesWrapper = data

        Odnoklassniki.getInstance().run {
            checkValidTokens(object : OkListener {
                override fun onSuccess(json: JSONObject) {
                    // Quotes and backslashes are escaped so the text stays a valid JSON string
                    val text = data.getShareText(activity)?.replace("\\", "\\\\")?.replace("\"", "\\\"")
                    val url = data.rankingPlaces?.firstOrNull()?.appUrl

                    // Newlines are sent as JSON unicode escapes
                    performPosting(activity, """{"media": [{"type":"text", "text":"$text"}, {"type":"link", "url":"$url"}]}"""
                            .trimIndent().replace("\n", "\\u000A"), true, null)
                }

                override fun onError(error: String?) {
                    // The redirect URI is built from the OK app id resource, and the login result
                    // comes back through handleActivityResult as an OkLoginEvent.
                    requestAuthorization(
                            activity,
                            "okauth://${activity.getString(R.string.OK_APP_ID)}",
                            OkAuthType.ANY,
                            *arrayOf("VALUABLE_ACCESS", "LONG_ACCESS_TOKEN", "PHOTO_CONTENT")
                    )
                }
            })
        }
    }

    companion object {
        /**
         * Shared by all instances; each share method overwrites it, so the callbacks log the data
         * of the latest share.
         */
        var lastPostedRankingPlacesWrapper: RankingPlacesWrapper? = null

        /**
         * Returns false when neither SDK recognizes the request code, leaving the result to the
         * caller.
         */
        fun handleActivityResult(requestCode: Int,
                                 resultCode: Int,
                                 data: Intent?,
                                 context: Context): Boolean {
            val vkLoginCallback = object : VKAuthCallback {
                override fun onLogin(token: VKAccessToken) {
                    EventBus.getDefault().post(VkLoginEvent(LoginEvent.State.Success))

                }

                override fun onLoginFailed(errorCode: Int) {
                    EventBus.getDefault().post(VkLoginEvent(LoginEvent.State.Error))
                }
            }
            val okLoginCallback = object : OkListener {
                override fun onSuccess(json: JSONObject?) {
                    EventBus.getDefault().post(OkLoginEvent(LoginEvent.State.Success))
                }

                override fun onError(error: String?) {
                    EventBus.getDefault().post(OkLoginEvent(LoginEvent.State.Error))
                }
            }
            // Logs the OK post outcome with the new post id read from the response JSON, for
            // example "OK;ok;123", or "OK;error;null" on failure.
            val onPostToWall = object : OkListener {
                override fun onSuccess(json: JSONObject?) {
                    val log = lastPostedRankingPlacesWrapper?.let { RankingPlaceMapper.map(it) }
                    Log.logRatingShareResult(context, context::class.java, log.orEmpty(), "OK;ok;${json?.getLong("id")}")
                }

                override fun onError(error: String?) {
                    val log = lastPostedRankingPlacesWrapper?.let { RankingPlaceMapper.map(it) }
                    Log.logRatingShareResult(context, context::class.java, log.orEmpty(), "OK;error;null")
                }
            }

            val instance = Odnoklassniki.getInstance()

            // VK is asked first and consumes any result it recognizes; after that the OK auth and
            // OK posting request codes are checked, and the OK handler's return value becomes the
            // result.
            return when {
                VK.onActivityResult(requestCode, resultCode, data, vkLoginCallback) -> true
                instance.isActivityRequestOAuth(requestCode) ->
                    instance.onAuthActivityResult(requestCode, resultCode, data, okLoginCallback)
                instance.isActivityRequestViral(requestCode) ->
                    instance.onActivityResultResult(requestCode, resultCode, data, onPostToWall)
                else -> false
            }
        }
    }
}
