package ru.jaltatec.app.core.networking.models

import java.io.Serializable
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A child as the tracker shows it: who, the phone's state, the last position and the child's places. */
data class ChildLocationInfo(
    val personId: Long?,
    val personInfo: PersonInfo?,
    val context: DeviceContext?,
    val locationState: LocationState?,
    val lastLocation: Location?,
    val zones: List<Zone>?,
    /** The code that links the child's phone to the tracker. */
    val code: String? = null,
) : FeedItem(), Serializable {
    /** A child whose phone was never linked has no tracker data. */
    fun isLinked(): Boolean = locationState != LocationState.USER_NOT_LINKED

    fun currentZone(): Zone? = lastLocation?.zone

    override fun getItemId(): Long = personId ?: 0L

    override fun getViewType(): ViewType = ViewType.CHILD_LOCATION

    data class PersonInfo(val firstName: String?, val lastName: String?, val avatarUrl: String?) : Serializable {
        val initials: String get() = listOfNotNull(firstName, lastName).joinToString("") { it.take(1) }
    }

    /** The child's phone. */
    data class DeviceContext(val chargeLevel: Int?) : Serializable
}
