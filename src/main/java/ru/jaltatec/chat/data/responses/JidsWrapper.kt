/*
 * Serializable wrapper for a required list of jids strings, with no default value.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
data class JidsWrapper(
    val jids: List<String>
)
