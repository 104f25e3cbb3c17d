/*
 * Presents the add-place screen: it offers every zone type except School through the adapter,
 * holds a draft zone whose position starts at a default location, and sends the finished zone to
 * the remote repository. handleIntent must run before createZone, because createZone reads the
 * person id from the stored childLocationInfo and reports an error to the view when it or the user
 * id is missing.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.networking.models.Zone
import ru.jaltatec.app.core.networking.responses.CreateZoneResponse
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.AddPlaceView
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.adapter.ZoneTypeAdapter

class AddPlacePresenter(val repository: RemotePlacesRepository, val retryManager: RetryManager, val settingsRepository: SettingsRepository): BasePresenter<AddPlaceView>() {

    var childLocationInfo: ChildLocationInfo? = null
    private val allZones = arrayListOf<Zone>()

    /**
     * Draft zone shared with the screen; only latitude and longitude are filled here, at
     * Zone.DEFAULT_LOCATION until handleIntent moves them.
     */
    var tmpZone = Zone(null,null,null,null,null,Zone.DEFAULT_LOCATION.latitude,Zone.DEFAULT_LOCATION.longitude)


    /**
     * Initializers run in declaration order, so submitList gets allZones while it is still empty;
     * the init block below then fills that same list.
     */
    val adapter = ZoneTypeAdapter().apply {
        submitList(allZones)
    }

    init {
        Zone.Type.values().filter { it != Zone.Type.School }.forEach {
            allZones.add(Zone(null,it.name,null,null,null,null,null))
        }
    }

    fun createZone(zone: Zone) {
        val userId = settingsRepository.userContext.info?.userId
        val personId = childLocationInfo?.personId
        if(userId != null && personId != null){
            compositeDisposable.add(
                repository
                    .createZone(userId,personId,zone)
                    .subscribeOn(Schedulers.io())
                    .retryWhen { errors ->
                        errors.flatMap {
                            retryManager.observeRetry(it)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        view?.displayProgress(true)
                    }
                    .doFinally {
                        view?.displayProgress(false)
                    }
                    .subscribe(::handleZoneResponse,::handleZoneError)
            )
        }else{
            view?.showError(Throwable("Empty user ID"))
        }
    }

    private fun handleZoneResponse(response: CreateZoneResponse){
        view?.successFinish(response.zone)
    }

    private fun handleZoneError(throwable: Throwable){
        view?.showError(throwable)
    }

    // Places the new zone at the location of the child's zone with the lowest id
    fun handleIntent(childLocationInfo: ChildLocationInfo) {
        this.childLocationInfo = childLocationInfo
        // A zone without an id counts as 0, so with ids 7 and null the id-less zone is picked;
        // with no zones tmpZone keeps its current position.
        childLocationInfo.zones?.minByOrNull { it.id ?: 0L }?.let {
            tmpZone = tmpZone.apply {
                latitude = it.latitude
                longitude = it.longitude
            }
        }
    }
}
