package ru.jaltatec.app.core.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import ru.jaltatec.app.core.RemoteLogIntentService
import ru.jaltatec.app.core.activities.CoreActivity

/** Analytics events of the app's screens, sent through RemoteLogIntentService. */
object Log {
    /** A screen that names itself in analytics. */
    interface MetricsScreen {
        val name: String
    }

    /** The analytics name of a screen given as a class, a named screen, an activity or any object. */
    private fun screenName(screen: Any): String = when (screen) {
        is Class<*> -> screen.simpleName
        is MetricsScreen -> screen.name
        is CoreActivity -> screen.getName()
        else -> screen.javaClass.simpleName
    }

    /** A click on a view, named by its id, on the given screen. */
    fun logViewAction(screen: Any, view: View) {
        val label = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        logViewActionManual(screen, view.context, "Button", label)
    }

    fun logViewActionManual(screen: Any, context: Context, category: String, label: String) {
        RemoteLogIntentService.logEvent(context, RemoteLogIntentService.Event.Action, Bundle().apply {
            putString("screen", screenName(screen))
            putString("category", category)
            putString("label", label)
        })
    }

    /** A screen (or dialog) was shown. */
    fun logScreen(screen: Any, context: Context) {
        RemoteLogIntentService.logEvent(context, RemoteLogIntentService.Event.Screen, Bundle().apply {
            putString("screen", screenName(screen))
        })
    }

    /** A full-screen banner was viewed, clicked or closed. */
    fun logFullScreenBannerAction(context: Context, screen: Any, action: String, experimentId: String) =
        logViewActionManual(screen, context, "FullScreenBanner", "$action $experimentId")

    fun setUserProperties(context: Context, properties: Bundle) {
        RemoteLogIntentService.logEvent(context, RemoteLogIntentService.Event.UserProperties, properties)
    }

    /** The pass shown for a scanned code, on the screen of the given class. */
    fun logAshyqPass(context: Context, screen: Class<*>, label: String) =
        logViewActionManual(screen, context, "AshyqPass", label)

    /** The user's own status shown, on the screen of the given class. */
    fun logAshyqStatus(context: Context, screen: Class<*>, label: String) =
        logViewActionManual(screen, context, "AshyqStatus", label)

    /** The part of a screen (slide index) the user had scrolled to. */
    fun logScroll(context: Context, screen: Any, index: Int) =
        logViewActionManual(screen, context, "Scroll", index.toString())

    /** A purchase: its type (trial or payment), product and screen. */
    fun logPurchase(context: Context, purchase: Bundle) =
        logViewActionManual(purchase.getString("screen") ?: "", context, "Purchase",
            "${purchase.getString("type")} ${purchase.getString("product")}")

    /** The older rating screen shown, with the places it shows ("place;subjectId;mark/..."). */
    fun logScreenRating(context: Context, screen: Class<*>, places: String) =
        logViewActionManual(screen, context, "RatingScreen", places)

    /** The rating screen: what the user did there, the place's trend and how many past places it shows. */
    fun logScreenRating(context: Context, screen: Class<*>, trend: String, count: String, action: String) =
        logViewActionManual(screen, context, "RatingScreen", "$action;$trend;$count")

    /** Ranking places about to be shared to a channel (Other, Vk, Ok). */
    fun logRatingShare(context: Context, screen: Class<*>, places: String, channel: String) =
        logViewActionManual(screen, context, "RatingShare", "$channel;$places")

    /** How a share ended ("VK;ok;<post id>", "OK;error;null"...). */
    fun logRatingShareResult(context: Context, screen: Class<*>, places: String, result: String) =
        logViewActionManual(screen, context, "RatingShareResult", "$result;$places")

    /** The rating widget seen or clicked ("view"/"click"), with the place and its trend ("up", "down", "noTrend"). */
    fun logRatingWidget(context: Context, screen: Class<*>, place: String, trend: String, action: String) =
        logViewActionManual(screen, context, "RatingWidget", "$action:$place:$trend")

    /** How many chats of each kind the chats list shows and how many of them are unread. */
    fun logChats(context: Context, screen: Class<*>, label: String) =
        logViewActionManual(screen, context, "Chats", label)

    /** The rating widget shown with the places it holds ("idx;place;subjectId;mark"...). */
    fun logRatingWidget(context: Context, screen: Class<*>, places: String) =
        logViewActionManual(screen, context, "RatingWidget", "view:$places")

    /** A post's reactions: the popup shown, a reaction picked, a like set or cleared. */
    fun logLike(context: Context, screen: Any, action: String, reaction: ru.jaltatec.app.core.networking.models.Likes.ReactionType?, postId: Long) =
        logViewActionManual(screen, context, "Like", "$action ${reaction?.name ?: ""} $postId".trim())
}
