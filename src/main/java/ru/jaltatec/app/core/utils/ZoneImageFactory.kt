/*
 * Turns a zone name into a drawable resource id through three separate lookups: a zone picture, an
 * icon and a card background. Each lookup upper-cases only the first character of the name using
 * the default locale, then matches the result exactly against a fixed list. The rest of the string
 * is kept as it is, so "gym" matches "Gym" but "GYM" or " Gym" does not. The object holds no
 * state, so the methods can be called in any order.
 */
package ru.jaltatec.app.core.utils

import java.util.Locale

import ru.jaltatec.app.R

object ZoneImageFactory {

    // Получение изображения зоны.
    fun getZoneImageRes(zone: String): Int {
        // Получаем название зоны, которое всегда должно быть с большой буквы.
        val formattedZone = zone.replaceFirstChar {
            // An empty name has no first character, so it stays empty and falls to the else
            // branch. Titlecasing follows the device's default locale, so the same input may
            // normalise differently on different devices.
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }

        // Colour names such as "Gray" or "Green" are accepted only by this method. Any other name
        // gets zone_background_1, the same fallback that getZoneBackgroundRes uses.
        return when (formattedZone) {
            "Drawing" -> R.drawable.combined_zone_18
            "Gym" -> R.drawable.combined_zone_4
            "Photo" -> R.drawable.combined_zone_3
            "Car" -> R.drawable.combined_zone_7
            "Bike" -> R.drawable.combined_zone_5
            "School" -> R.drawable.combined_zone_17
            "Park" -> R.drawable.combined_zone_6
            "Theater" -> R.drawable.combined_zone_8
            "Swimming" -> R.drawable.combined_zone_9
            "Music" -> R.drawable.combined_zone_11
            "Club" -> R.drawable.combined_zone_10
            "Flag" -> R.drawable.combined_zone_12
            "Cross" -> R.drawable.combined_zone_13
            "Home" -> R.drawable.combined_zone_14
            "Guitar" -> R.drawable.combined_zone_15
            "Crowd" -> R.drawable.combined_zone_16
            "Gray" -> R.drawable.zone_background_15
            "Green" -> R.drawable.zone_background_14
            "Emerald" -> R.drawable.zone_background_3
            "Red" -> R.drawable.zone_background_5
            "Purple" -> R.drawable.zone_background_17
            "Brown" -> R.drawable.zone_background_16
            "Yellow" -> R.drawable.zone_background_10
            else -> R.drawable.zone_background_1
        }
    }

    // Получение иконки для зоны.
    fun getZoneIconRes(zone: String): Int {
        // This uses the same first-letter normalisation as getZoneImageRes. Only the sixteen zone
        // names have icons here, so colour names like "Red" fall to the else branch.
        return when (zone.replaceFirstChar {
            // An unknown name returns android.R.color.transparent, which is a colour resource
            // rather than an icon drawable.
            if (it.isLowerCase()) it.titlecase(Locale.getDefault())
            else it.toString()
        }) {
            "Drawing" -> R.drawable.ic_zone_18
            "Gym" -> R.drawable.ic_zone_4
            "Photo" -> R.drawable.ic_zone_3
            "Car" -> R.drawable.ic_zone_7
            "Bike" -> R.drawable.ic_zone_5
            "School" -> R.drawable.ic_zone_17
            "Park" -> R.drawable.ic_zone_6
            "Theater" -> R.drawable.ic_zone_8
            "Swimming" -> R.drawable.ic_zone_9
            "Music" -> R.drawable.ic_zone_11
            "Club" -> R.drawable.ic_zone_10
            "Flag" -> R.drawable.ic_zone_12
            "Cross" -> R.drawable.ic_zone_13
            "Home" -> R.drawable.ic_zone_14
            "Guitar" -> R.drawable.ic_zone_15
            "Crowd" -> R.drawable.ic_zone_16
            else -> android.R.color.transparent
        }
    }

    // Получение изображения для карты зоны.
    fun getZoneBackgroundRes(zone: String): Int {
        // The same normalisation is repeated here. Each zone name maps to the background with the
        // same number as its icon and combined image, for example "Gym" gives 4 in all three
        // methods.
        return when (zone.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault())
            else it.toString()
        }) {
            "Drawing" -> R.drawable.zone_background_18
            "Gym" -> R.drawable.zone_background_4
            "Photo" -> R.drawable.zone_background_3
            "Car" -> R.drawable.zone_background_7
            "Bike" -> R.drawable.zone_background_5
            "School" -> R.drawable.zone_background_17
            "Park" -> R.drawable.zone_background_6
            "Theater" -> R.drawable.zone_background_8
            "Swimming" -> R.drawable.zone_background_9
            "Music" -> R.drawable.zone_background_11
            "Club" -> R.drawable.zone_background_10
            "Flag" -> R.drawable.zone_background_12
            "Cross" -> R.drawable.zone_background_13
            "Home" -> R.drawable.zone_background_14
            "Guitar" -> R.drawable.zone_background_15
            "Crowd" -> R.drawable.zone_background_16
            else -> R.drawable.zone_background_1
        }
    }
}
