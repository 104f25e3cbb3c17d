/*
 * Callbacks for the fragment to display a fetched status or switch to the SNILS screen.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.views

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse

interface AshyqStatusView : CoreView {
    fun showStatus(response: AshyqStatusResponse)
    fun goToSnilsFragment()
}
