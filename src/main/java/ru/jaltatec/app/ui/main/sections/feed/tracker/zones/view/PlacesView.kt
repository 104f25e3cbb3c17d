/*
 * Declares what a presenter can ask of a child's places screen: set the title, draw or list zones,
 * move the map, add a location, and show the limit or payment prompts.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view

import com.google.android.gms.maps.model.LatLng
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.Zone

/** A child's places: on the map and as a list. */
interface PlacesView : CoreView {
    fun setTitle(title: String)
    /**
     * Takes a nullable list, unlike showUserZoneList.
     */
    fun showUserZones(zones: List<Zone>?)
    fun showUserZoneList(zones: List<Zone>)
    fun moveToLocation(latLng: LatLng)
    fun addPlace(childLocationInfo: ChildLocationInfo)
    fun showPlaceLimitDialog()
    fun displayPayBanner()
    /**
     * The only member here that returns a value.
     */
    fun canDisplayZonesAndLocations(): Boolean
}
