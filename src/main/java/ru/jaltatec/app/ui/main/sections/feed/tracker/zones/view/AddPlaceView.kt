package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view

import android.content.Context
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.models.Zone

/** The add-place wizard: the address step done, the description step done, the place created. */
interface AddPlaceView : CoreView {
    fun locationSuccess()
    fun descriptionSuccess()
    fun successFinish(zone: Zone)
    override fun getContext(): Context?
}
