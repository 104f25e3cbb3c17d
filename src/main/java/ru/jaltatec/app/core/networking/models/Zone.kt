package ru.jaltatec.app.core.networking.models

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

/** A child's place: a point with a name, an address and a type (which picks its icon); the tracker draws 200 m around it. */
data class Zone(
    val id: Long?,
    var zoneType: String?,
    var name: String?,
    var address: String?,
    val personId: Long?,
    var latitude: Double?,
    var longitude: Double?,
) : Serializable {
    val zoneName: String? get() = name

    val isSchool: Boolean get() = zoneType == Type.School.name

    fun hasCoordinates(): Boolean = latitude != null && longitude != null

    /** The types a place can have; each has its icon in ZoneImageFactory. */
    enum class Type { School, Home, Park, Gym, Swimming, Music, Drawing, Theater, Club, Photo, Car, Bike, Flag, Cross, Guitar, Crowd }

    companion object {
        /** Where the map looks when there is no place to show. */
        val DEFAULT_LOCATION = LatLng(43.238949, 76.889709)
    }
}
