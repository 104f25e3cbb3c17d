package ru.jaltatec.app.core.utils

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics

/** Analytics events of the app's screens. */
object Log {
    /** A click on a view, named by its id, on the screen of the given class. */
    fun logViewAction(screen: Class<*>, view: View) {
        val label = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        logEvent(view.context, "Button", screen.simpleName, label)
    }

    private fun logEvent(context: Context, category: String, screen: String, label: String) {
        val params = Bundle().apply {
            putString("screen", screen)
            putString("label", label)
        }
        FirebaseAnalytics.getInstance(context).logEvent(category, params)
    }

    /** The opening of the screen of the given class. */
    fun logScreen(screen: Class<*>, context: Context) = logEvent(context, "Screen", screen.simpleName, "")
}
