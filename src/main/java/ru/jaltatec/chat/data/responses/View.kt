package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

/** The full-size view of an uploaded image. */
@Serializable
data class View(
    val url: String? = null,
    val height: Int? = null,
    val width: Int? = null
)
