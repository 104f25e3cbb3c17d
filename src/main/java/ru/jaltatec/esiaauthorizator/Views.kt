package ru.jaltatec.esiaauthorizator

import android.view.View

/** Shows the view, or hides it as the given type says (gone by default). */
internal fun View.setVisibility(visible: Boolean, invisibleType: InvisibleType = InvisibleType.Gone) {
    visibility = when {
        visible -> View.VISIBLE
        invisibleType == InvisibleType.Invisible -> View.INVISIBLE
        else -> View.GONE
    }
}

/** Shows the view, or gives it the given hidden state (View.GONE or View.INVISIBLE). */
internal fun View.setVisibility(visible: Boolean, hiddenState: Int) {
    visibility = if (visible) View.VISIBLE else hiddenState
}
