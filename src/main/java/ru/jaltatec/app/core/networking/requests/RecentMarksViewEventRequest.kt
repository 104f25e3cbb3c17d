/*
 * Wraps an array of ids as a request body; equals and hashCode both work on the array contents, so
 * requests with the same ids in the same order match and hash alike.
 */
package ru.jaltatec.app.core.networking.requests

data class RecentMarksViewEventRequest(val ids: Array<Long>) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so a subclass instance is never equal.
        if (javaClass != other?.javaClass) return false

        other as RecentMarksViewEventRequest

        if (!ids.contentEquals(other.ids)) return false

        return true
    }

    override fun hashCode(): Int {
        return ids.contentHashCode()
    }
}
