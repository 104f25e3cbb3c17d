/*
 * Wraps an optional URLSpan so that a click on a TextView opens its URL through openUrl, with the
 * view's context cast to Activity.
 */
package ru.jaltatec.app.ui.main.sections.post.views.adapters

import android.app.Activity
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import ru.jaltatec.app.core.openUrl

class ClickableUrlSpan(private val span: URLSpan?) : ClickableSpan() {
    override fun onClick(view: View) {
        if (view is TextView) {
            // If the span or its URL is null, the click does nothing.
            span?.url?.let {
                openUrl(view.context as Activity, it)
            }
        }
    }
}
