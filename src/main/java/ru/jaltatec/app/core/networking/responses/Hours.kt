/*
 * Keeps a lesson's start and end times as unparsed text.
 */
package ru.jaltatec.app.core.networking.responses

import java.io.Serializable

/** A lesson's time as text ("08:30" to "09:15"). */
data class Hours(val startTimeString: String? = null, val endTimeString: String? = null) : Serializable {
    /**
     * True only when both times are null or empty; one set time makes it non-empty.
     */
    fun isEmpty(): Boolean = startTimeString.isNullOrEmpty() && endTimeString.isNullOrEmpty()
}
