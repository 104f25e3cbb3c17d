/*
 * Logs analytics events and user properties to Firebase Analytics through an IntentService, which
 * handles the queued intents one at a time on a worker thread. Callers use logEvent, which packs
 * the event's action string and a params bundle into an intent. onHandleIntent then either sets
 * each param as a user property or logs a named event with extra fields added. The injected fields
 * are filled in onCreate, before any intent is handled.
 */
package ru.jaltatec.app.core

private const val ACTION_WEEK_VIEW_SCREEN = "ru.jaltatec.app.core.action.WEEK_VIEW_SCREEN"
private const val ACTION_RATING_IN_LINE = "ru.jaltatec.app.core.action.ACTION_RATING_IN_LINE"
private const val ACTION_RATING_SCREEN = "ru.jaltatec.app.core.action.ACTION_RATING_SCREEN"
private const val ACTION_SCREEN = "ru.jaltatec.app.core.action.SCREEN"
private const val ACTION_BEST_PUBLIC = "ru.jaltatec.app.core.action.BEST_PUBLIC"
private const val ACTION_CHATS = "ru.jaltatec.app.core.action.CHATS"
private const val ACTION_CHAT = "ru.jaltatec.app.core.action.CHAT"
private const val ACTION_CONTROL = "ru.jaltatec.app.core.action.CONTROL"
private const val ACTION_BLOCK_SCREEN = "ru.jaltatec.app.core.action.BLOCK_SCREEN"
private const val ACTION_PUBLIC_AUTOSUBSCRIBE = "ru.jaltatec.app.core.action.PUBLIC_AUTOSUBSCRIBE"
private const val ACTION_POST_REACTIONS = "ru.jaltatec.app.core.action.POST_REACTIONS"
private const val ACTION_ON_BOARDING_SCREEN = "ru.jaltatec.app.core.action.ON_BOARDING_SCREEN"
private const val ACTION_USER_PROPERTIES = "ru.jaltatec.app.core.action.PROPERTIES"
private const val ACTION_RATING_SUBJECT = "ru.jaltatec.app.core.action.ACTION_RATING_SUBJECT"
private const val ACTION_FULL_SCREEN_BANNER = "ru.jaltatec.app.core.action.ACTION_FULL_SCREEN_BANNER"
private const val ACTION_BANNER_VIEW = "ru.jaltatec.app.core.action.ACTION_BANNER_VIEW"
private const val ACTION_BANNER_CLICK = "ru.jaltatec.app.core.action.ACTION_BANNER_CLICK"
private const val ACTION_RATING_WIDGET = "ru.jaltatec.app.core.action.ACTION_RATING_WIDGET"
private const val ACTION_PURCHASE = "ru.jaltatec.app.core.action.ACTION_PURCHASE"
private const val ACTION_MARK_INDICATORS = "ru.jaltatec.app.core.action.ACTION_MARK_INDICATORS"
private const val ACTION_ASHYQ_PASS = "ru.jaltatec.app.core.action.ACTION_ASHYQ_PASS"
private const val ACTION_ASHYQ_STATUS = "ru.jaltatec.app.core.action.ACTION_ASHYQ_STATUS"
private const val ACTION_SCROLL = "ru.jaltatec.app.core.action.ACTION_SCROLL"
private const val ACTION_MESSENGER_ENTRY_POINT = "ru.jaltatec.app.core.action.ACTION_MESSENGER_ENTRY_POINT"
private const val ACTION_FEED_INTERACTION = "ru.jaltatec.app.core.action.ACTION_FEED_INTERACTION"
private const val ACTION_FEED_SCREEN = "ru.jaltatec.app.core.action.ACTION_FEED_SCREEN"

/**
 * Sends the app's analytics events to Firebase Analytics, off the main thread, each with the user
 * and the state of the subscription.
 */
@Suppress("DEPRECATION")
class RemoteLogIntentService : android.app.IntentService("RemoteLogIntentService") {
    @javax.inject.Inject
    lateinit var firebaseAnalytics: com.google.firebase.analytics.FirebaseAnalytics

    @javax.inject.Inject
    lateinit var subscriptionStateProvider: ru.jaltatec.app.core.payments.ISubscriptionStateProvider

    @javax.inject.Inject
    lateinit var settingsRepository: ru.jaltatec.app.core.storage.SettingsRepository

    /**
     * Each constant's name is also the Firebase event name, and its action is the key that
     * onHandleIntent uses to find it again.
     */
    enum class Event(val action: String) {
        Screen(ACTION_SCREEN),
        Action(ACTION_CONTROL),
        UserProperties(ACTION_USER_PROPERTIES),
    }

    companion object {
        private const val EXTRA_PARAMS = "params"

        /**
         * The bundle goes into the intent as-is. The service adds userId and paid to it later, so
         * callers need not add them.
         */
        fun logEvent(context: android.content.Context, event: Event, params: android.os.Bundle) {
            context.startService(
                android.content.Intent(context, RemoteLogIntentService::class.java)
                    .setAction(event.action)
                    .putExtra(EXTRA_PARAMS, params)
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before onHandleIntent, which reads these lateinit fields.
        ru.jaltatec.app.ui.main.general.DnevnikApp.appComponent.inject(this)
    }

    override fun onHandleIntent(intent: android.content.Intent?) {
        // An intent with no params bundle is dropped without logging.
        val params = intent?.getBundleExtra(EXTRA_PARAMS) ?: return
        if (intent.action == ACTION_USER_PROPERTIES) {
            // Each key becomes a property name and its value is sent as a string. A null value
            // passes null.
            params.keySet().forEach { firebaseAnalytics.setUserProperty(it, params.get(it)?.toString()) }
            return
        }
        // These keys overwrite any caller-supplied values of the same name. User-property intents
        // returned above, so they never get these fields.
        params.putLong("userId", settingsRepository.userId)
        params.putBoolean("paid", subscriptionStateProvider.paymentState)
        // The event name is the constant's name, so ACTION_SCREEN logs as "Screen". An action
        // matching none of the three constants makes first throw NoSuchElementException.
        val name = Event.values().first { it.action == intent.action }.name
        firebaseAnalytics.logEvent(name, params)
    }
}
