/*
 * Serializable task record whose fields all default to null; state is a plain string, not tied to
 * the nested State enum.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
data class Task(
    val id: String? = null,
    val state: String? = null,
    val containerId: String? = null
) {

    enum class State {
        NotSet,
        InProgress,
        Completed,
        Failed
    }
}
