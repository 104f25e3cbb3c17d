package ru.jaltatec.app.ui.main.sections.feed.views

import android.content.Context
import android.content.Intent
import ru.jaltatec.app.core.fragments.CoreFragment

/** The feed tab, as far as the daybook tells it that a homework was ticked (the screen itself comes with the feed). */
class FeedFragment : CoreFragment() {
    companion object {
        private const val BROADCAST_HOMEWORK_STATUS = "ru.jaltatec.app.feed.HOMEWORK_STATUS"
        private const val BROADCAST_ARG_COMPLETED = "completed"

        /** Tells the feed that a homework was ticked as done (or not) elsewhere. */
        fun broadcastHomeworkStatusChanged(context: Context, completed: Boolean) {
            context.sendBroadcast(
                Intent(BROADCAST_HOMEWORK_STATUS).setPackage(context.packageName).putExtra(BROADCAST_ARG_COMPLETED, completed)
            )
        }
    }
}
