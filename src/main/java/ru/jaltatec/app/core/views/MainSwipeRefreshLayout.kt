/*
 * A SwipeRefreshLayout that sets its spinner colour when constructed.
 */
package ru.jaltatec.app.core.views

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.jaltatec.app.R

/** The app's pull-to-refresh, in the app's colour. */
class MainSwipeRefreshLayout(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    /**
     * Set in init, so layouts inflating this view get the colour without further calls.
     */
    init {
        setColorSchemeResources(R.color.dk_blue)
    }
}
