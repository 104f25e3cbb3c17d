/*
 * Serializable url, height and width, all optional; missing input fields decode as null.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
data class Preview(
    val url: String? = null,
    val height: Int? = null,
    val width: Int? = null
)
