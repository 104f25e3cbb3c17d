package ru.jaltatec.app.core.utils

import ru.jaltatec.app.R

/** The battery icon for a charge level in percent. */
object BatteryStateImageFactory {
    fun getImageRes(chargeLevel: Int): Int = when {
        chargeLevel <= 20 -> R.drawable.ic_battery_low
        chargeLevel <= 60 -> R.drawable.ic_battery_half
        else -> R.drawable.ic_battery_full
    }
}
