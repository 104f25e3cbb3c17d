package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/** A full-screen banner: its image, button and the trigger that shows it ("Authorization" or a ShownTrigger). */
data class FullScreenBanner(
    val image: String? = null,
    val triggerToShow: String? = null,
    val buttonColor: String? = null,
    val textColor: String? = null,
    val buttonText: String? = null,
) : Serializable {
    enum class ShownTrigger { FeedScreen, GradesScreen, ProfileScreen, DayBookScreen, ChatsScreen, PaymentScreen, ChildrenPositionScreen }
}

/** A banner with the experiment that shows it, how it closes and where its button leads. */
data class FullScreenBannerInfo(
    val banner: FullScreenBanner? = null,
    val experimentId: String? = null,
    val closeCondition: BannerCloseCondition? = null,
    val link: Link? = null,
) : Serializable {
    /** type "Internal" (internalLink names a screen) or "External" (externalLink is a URL). */
    data class Link(val type: String? = null, val internalLink: String? = null, val externalLink: String? = null) : Serializable
}

/** type "WithTimer": the close button shows after `second` seconds. */
data class BannerCloseCondition(val type: String? = null, val second: Int? = null) : Serializable
