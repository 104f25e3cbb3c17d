/*
 * Shows a child's saved zones on a map and in a list. After the repository gets the child's info,
 * each emission of its child-info stream redraws the map markers, recentres the map on a school
 * zone and refreshes the list. Adding a place depends on subscription state and a zone count
 * limit. Deleting a zone calls the remote delete with retries and changes the local copy only
 * after it succeeds.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.presenter

import com.google.android.gms.maps.model.LatLng
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.PlacesView

class PlacesPresenter(
    val repository: RemotePlacesRepository,
    val retryManager: RetryManager,
    val settingsRepository: SettingsRepository,
    val subscriptionStateProvider: ISubscriptionStateProvider
) : BasePresenter<PlacesView>() {

    fun displayChildInfo(childInfo: ChildLocationInfo) {
        repository.updateChildInfo(childInfo)

        // The title is set only when a first name exists, so otherwise the view keeps its current
        // title.
        childInfo.personInfo?.firstName?.let { view?.setTitle(it) }
        observeChildLocationInfo()
    }

    private fun observeChildLocationInfo() {
        compositeDisposable.add(
            repository
                .childInfoSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { childInfo ->
                        displayUserZones(childInfo?.zones)
                        // A null zone list becomes an empty list here, so the list view is always
                        // given a non-null list.
                        showZoneList(childInfo?.zones)
                    },
                    {
                        it.printStackTrace()
                    }
                )
        )
    }

    private fun showZoneList(zones: List<Zone>?) {
        // Because false sorts before true, !isSchool puts school zones first and then sorts by
        // name; [Park, School B, Home] becomes [School B, Home, Park].
        val sortedZones = zones
            ?.sortedWith(compareBy<Zone>({ !it.isSchool }, { it.zoneName }))
            ?: emptyList()

        view?.showUserZoneList(sortedZones)
    }

    private fun displayUserZones(zones: List<Zone>?) {
        // Zones missing either coordinate are left off the map but still appear in the list.
        view?.showUserZones(zones?.filter { it.latitude != null && it.longitude != null })

        // School zone with the smallest id
        val schoolZone = zones
            ?.filter { it.isSchool }
            ?.minByOrNull { it.id ?: 0L }

        // A school with a null id counts as id 0, so it wins over any positive id; with no school
        // zone this falls back to the default location.
        moveToZone(schoolZone)
    }

    fun moveToZone(zone: Zone?) {
        val lat = zone?.latitude
        val lon = zone?.longitude

        if (lat != null && lon != null) {
            view?.moveToLocation(LatLng(lat, lon))
        } else {
            view?.moveToLocation(Zone.DEFAULT_LOCATION)
        }
    }

    fun addZone(zone: Zone) {
        repository.addZoneToLocal(zone)
    }

    private val isPaymentActive: Boolean get() = subscriptionStateProvider.paymentState

    fun addPlace() {
        if (isPaymentActive) {
            // Проверка на количество существующих зон
            if ((repository.childInfo?.zones?.size ?: 0) < 10) {
                repository.childInfo?.let { view?.addPlace(it) }
            } else {
                view?.showPlaceLimitDialog()
            }
        } else {
            view?.displayPayBanner()
        }
    }

    fun removeZone(zone: Zone) {
        val userId = settingsRepository.userContext.info?.userId
        val personId = repository.childInfo?.personId

        // If either id is missing, nothing happens and the view gets no feedback.
        if (userId != null && personId != null) {
            // A zone with no id is sent as 0. Each failure goes to the retry manager, and only
            // errors it lets through reach showError. Progress is hidden on success, on error or
            // on dispose.
            compositeDisposable.add(
                repository
                    .deleteZone(userId, personId, zone.id ?: 0L)
                    .subscribeOn(Schedulers.io())
                    .retryWhen { errors ->
                        errors.flatMap { retryManager.observeRetry(it) }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { view?.displayProgress(true) }
                    .doFinally { view?.displayProgress(false) }
                    .subscribe(
                        { handleSuccessZoneDelete(zone) },
                        { throwable -> view?.showError(throwable) }
                    )
            )
        }
    }

    private fun handleSuccessZoneDelete(removedZone: Zone) {
        repository.removeZoneFromLocal(removedZone)
    }

    fun onMapReady() {
        // This only redraws the map; it does not rebuild the list.
        if (view?.canDisplayZonesAndLocations() == true) {
            displayUserZones(repository.childInfo?.zones)
        }
    }
}
