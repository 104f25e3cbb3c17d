package ru.jaltatec.app.ui.main.sections.daybook.views

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

/** Brings the day's progress in (the app bar was collapsed); the end state stays. */
class ExpandAnimation : Animation() {
    init {
        fillAfter = true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        t.alpha = interpolatedTime
    }
}

/** Fades the day's progress out (the app bar was expanded, where the header shows it); the end state stays. */
class CollapseAnimation : Animation() {
    init {
        fillAfter = true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        t.alpha = 1 - interpolatedTime
    }
}

/** Moves a progress bar from one value to another (for systems without animated setProgress). */
class ProgressBarAnimation(private val bar: ProgressBar, private val from: Float, private val to: Float) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        bar.progress = (from + (to - from) * interpolatedTime).toInt()
    }
}
