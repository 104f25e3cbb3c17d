package ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.adapter

import android.view.View

/** A layout manager that tells which item is in the middle of the list. */
interface ZoneTypeLayoutInteractor {
    fun getCentralItem(): View?
}
