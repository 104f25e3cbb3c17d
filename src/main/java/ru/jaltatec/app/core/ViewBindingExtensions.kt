package ru.jaltatec.app.core

import android.content.Context
import androidx.viewbinding.ViewBinding

/** The context of a binding's root view (the function form; the property form is in Extensions.kt). */
fun ViewBinding.getContext(): Context = context

/** Density-independent pixels to pixels, in a binding's scope. */
fun ViewBinding.toPx(dp: Int): Int = dp.toPx()
