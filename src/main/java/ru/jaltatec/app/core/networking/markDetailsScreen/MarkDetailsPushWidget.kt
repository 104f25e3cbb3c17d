package ru.jaltatec.app.core.networking.markDetailsScreen

import java.io.Serializable

/** The offer to turn on push notifications, shown on a mark's details when the user has none. */
data class MarkDetailsPushWidget(val personInfo: PersonInfo? = null) : Serializable {
    data class PersonInfo(val firstName: String? = null, val sex: String? = null) : Serializable
}
