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

/** Dp to pixels. */
internal fun Int.toPx(): Float = this * android.content.res.Resources.getSystem().displayMetrics.density

/** Shows the view, or hides it with the given visibility (View.GONE or View.INVISIBLE). */
internal fun View.setVisibility(visible: Boolean, hiddenState: Int) {
    visibility = if (visible) View.VISIBLE else hiddenState
}

/** Density-independent pixels to pixels. */
@JvmName("dpToPx")
fun toPx(dp: Int): Float = dp.toPx()
