package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.FullScreenBannerInfo
import ru.jaltatec.app.core.storage.Storage

/** The signed-in user and the persons (children or the pupil) the app shows. */
data class UserContextResponse(
    val info: Info? = null,
    val contextPersons: List<ContextPerson>? = null,
    val experiments: Experiments? = null,
    val fullScreenBanner: FullScreenBannerInfo? = null,
    val firebaseExperiments: List<String>? = null,
    /** A web page the payment screen shows instead of its own offer. */
    val additionalInfoLink: AdditionalInfoLink? = null,
) {
    fun hasContextPersons(): Boolean = !contextPersons.isNullOrEmpty()

    /** The person the user chose last (Storage), or the first one. */
    fun lastSelectedPerson(): ContextPerson? =
        contextPersons?.firstOrNull { it.personId == Storage.getSelectedPerson()?.personId } ?: contextPersons?.firstOrNull()
}

data class AdditionalInfoLink(val androidLink: String? = null)
