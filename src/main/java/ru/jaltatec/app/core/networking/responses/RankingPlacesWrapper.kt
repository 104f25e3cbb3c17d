/*
 * Wraps ranking places as a feed item and builds their share text, unless the user has set an
 * edited text.
 */
package ru.jaltatec.app.core.networking.responses

import android.content.Context
import ru.jaltatec.app.R
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

data class RankingPlacesWrapper(val rankingPlaces: List<RankingPlace>?) : FeedItem() {
    /**
     * The id is the data-class hash, which covers rankingPlaces but not shareText, since shareText
     * is declared in the body.
     */
    override fun getItemId(): Long = hashCode().toLong()

    override fun getViewType(): ViewType = ViewType.RANKING_PLACES

    override fun getSerializableName(): String = super.getSerializableName()

    /** The text as the user edited it before sharing; it replaces the composed one. */
    var shareText: String? = null

    /**
     * Two places A and B become "\nA,\nB.\n" followed by the emoji set and hashtag; a null list
     * leaves only those two.
     */
    fun getShareText(context: Context) = shareText ?: context.getString(
        R.string.rating_share_text,
        rankingPlaces?.joinToString(prefix = "\n", postfix = ".\n", separator = ",\n") {
            it.getSubjectPlaceString(context)
        }.orEmpty() + emojiSet + hashTag
    )

    companion object {
        const val hashTag = "#звездакласса_дневникру"
        const val emojiSet = "\uD83D\uDD25 \uD83C\uDFC5 \uD83C\uDFC6 \uD83C\uDF89"
    }
}
