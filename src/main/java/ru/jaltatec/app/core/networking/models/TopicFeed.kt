package ru.jaltatec.app.core.networking.models

/** A topic of an invitation; isChecked is the user's choice. */
data class TopicFeed(val id: Long? = null, val title: String? = null) {
    var isChecked: Boolean = false
}
