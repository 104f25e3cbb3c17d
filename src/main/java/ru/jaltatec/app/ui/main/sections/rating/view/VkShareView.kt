package ru.jaltatec.app.ui.main.sections.rating.view

import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper

/**
 * Implemented by screens that open VkShareDialogFragment for ranking places.
 */
interface VkShareView {

    /**
     * Shows dialog on screen with sharing information
     * @param data ranking places data to share
     */
    fun showShareWithVkDialog(data: RankingPlacesWrapper)
}
