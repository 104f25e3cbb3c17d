/*
 * Optional file metadata decoded by kotlinx.serialization and also Java-serializable; each field
 * defaults to null when it is absent.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
data class Attachment(
    val extension: String? = null,
    val fileId: String? = null,
    val fileLink: String? = null,
    val fileName: String? = null,
):java.io.Serializable
