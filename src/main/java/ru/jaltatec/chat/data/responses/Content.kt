/*
 * Serializable model of a view plus small and large previews; absent fields decode as null.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
data class Content(
    val view: View? = null,
    val smallPreview: Preview? = null,
    val largePreview: Preview? = null
)
