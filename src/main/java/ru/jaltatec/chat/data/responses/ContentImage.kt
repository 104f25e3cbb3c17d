/*
 * Serializable model linking a file ID and status to nested Content; absent fields default to
 * null.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
data class ContentImage(
    val fileId: String? = null,
    val status: String? = null,
    val content: Content? = null
)
