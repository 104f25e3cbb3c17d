package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.Location
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.networking.responses.CreateZoneResponse
import ru.jaltatec.app.core.storage.SettingsRepository

/**
 * The kid tracker's backend calls (children's positions and history, places) and the child whose places are shown,
 * kept here as the places change. Each call reads the access token when it is made, so a retry uses a renewed one.
 */
class RemotePlacesRepository(private val api: DnevnikApi, private val settingsRepository: SettingsRepository) {
    var childInfo: ChildLocationInfo? = null
        private set

    val childInfoSubject: BehaviorSubject<ChildLocationInfo> = BehaviorSubject.create()

    fun updateChildInfo(childInfo: ChildLocationInfo) {
        this.childInfo = childInfo
        childInfoSubject.onNext(childInfo)
    }

    fun addZoneToLocal(zone: Zone) {
        childInfo?.let { updateChildInfo(it.copy(zones = it.zones.orEmpty() + zone)) }
    }

    fun removeZoneFromLocal(zone: Zone) {
        childInfo?.let { updateChildInfo(it.copy(zones = it.zones.orEmpty().filter { old -> old.id != zone.id })) }
    }

    fun getChildrenLocationInfo(userId: Long): Single<List<ChildLocationInfo>> =
        Single.defer { api.getChildrenLocationInfo(userId, settingsRepository.accessToken) }

    /** mode: "hourly" (the positions of the last day) or "daily" (each day's last position). */
    fun getLocationHistory(userId: Long, personId: Long, mode: String): Single<List<Location>> =
        Single.defer { api.getLocationHistory(userId, personId, settingsRepository.accessToken, mode) }

    fun createZone(userId: Long, personId: Long, zone: Zone): Single<CreateZoneResponse> =
        Single.defer { api.createZone(userId, personId, settingsRepository.accessToken, zone) }

    fun deleteZone(userId: Long, personId: Long, zoneId: Long): Single<BaseResponse> =
        Single.defer { api.deleteZone(userId, personId, zoneId, settingsRepository.accessToken) }
}
