/*
 * Adds to CoreView the callback that hands a fetched status response to the screen for display.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.views

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse

interface AshyqPassView : CoreView {

    fun showPass(response: AshyqStatusResponse)
}
