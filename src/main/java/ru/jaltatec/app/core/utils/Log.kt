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

    /** The pass shown for a scanned code, on the screen of the given class. */
    fun logAshyqPass(context: Context, screen: Class<*>, label: String) =
        logEvent(context, "AshyqPass", screen.simpleName, label)

    /** The user's own status shown, on the screen of the given class. */
    fun logAshyqStatus(context: Context, screen: Class<*>, label: String) =
        logEvent(context, "AshyqStatus", screen.simpleName, label)
}
