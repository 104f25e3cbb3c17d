package ru.jaltatec.app.core.networking.responses

/**
 * The backend's offer to stop the renewal of a subscription it bills itself: the link text, the text of its dialog,
 * and whether the renewal can still be cancelled.
 */
data class AutoRenewCancel(val text: String? = null, val description: String? = null, val cancelAvailable: Boolean = false)
