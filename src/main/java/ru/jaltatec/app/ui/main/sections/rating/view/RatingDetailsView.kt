/*
 * Sets out what the rating presenter may ask of its screen, beyond CoreView and VkShareView.
 */
package ru.jaltatec.app.ui.main.sections.rating.view

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.Period

interface RatingDetailsView : CoreView, VkShareView {

    fun displayPeriod(period: Period?)

    fun displayEmptyDataContainer(visibility: Boolean)
}
