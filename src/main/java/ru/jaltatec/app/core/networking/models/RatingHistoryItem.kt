package ru.jaltatec.app.core.networking.models

/** One past place; the screen marks the newest and those free users may see. */
class RatingHistoryItem(
    val date: String? = null,
    val place: Int? = null,
) {
    var isHighlighted: Boolean = false
    var isOpenInFree: Boolean = false
    val highlighted: Boolean get() = isHighlighted
    val openInFree: Boolean get() = isOpenInFree
}
