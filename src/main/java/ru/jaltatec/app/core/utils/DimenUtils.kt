package ru.jaltatec.app.core.utils

import android.content.res.Resources

/** Sizes of the screen in pixels. Callers read the width both as `screenWidth` and as `getScreenWidth()`. */
object DimenUtils {
    @get:JvmName("screenWidthPx")
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenWidth(): Int = screenWidth

    /** [value] density-independent pixels in whole pixels. */
    fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).toInt()
}
