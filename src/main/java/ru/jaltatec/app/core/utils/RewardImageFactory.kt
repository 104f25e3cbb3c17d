package ru.jaltatec.app.core.utils

import android.content.Context
import ru.jaltatec.app.R

/** The reward shown for a day's homework progress (progress-bar units of 0..100): none before the first, a full one at the end. */
object RewardImageFactory {
    fun getResByProgress(context: Context?, progress: Double): Int? = when {
        context == null || progress <= 0 -> null
        progress < 100 -> R.drawable.reward_started
        else -> R.drawable.reward_finished
    }
}
