/*
 * Binds one ChildLocationInfo into a list row and reports taps through FeedItemClickListener with
 * the bound child.
 */
package ru.jaltatec.app.ui.main.sections.feed.tracker.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.ChildLocationInfo
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/** A child in the tracker's list of children: avatar and first name; a tap selects the child. */
class ChildLocationViewHolder(view: View, private val listener: FeedItemClickListener) :
    FeedItemHolder<ChildLocationInfo>(view) {
    private val avatar = view.findViewById<ImageView>(R.id.avatarImageView)
    private val name = view.findViewById<TextView>(R.id.nameTextView)

    /**
     * The paid flag is ignored. A null child leaves the name empty and the letter avatar built
     * from "".
     */
    override fun applyData(data: ChildLocationInfo?, paid: Boolean) {
        name.text = data?.personInfo?.firstName
        // Glide loads the avatar URL cropped to a circle. When that load fails, it falls back to a
        // letter avatar built from the initials.
        Glide.with(avatar).load(data?.personInfo?.avatarUrl).apply(RequestOptions.circleCropTransform())
            .error(Glide.with(avatar).load(LetterAvatar.createAvatar(avatar.context, data?.personInfo?.initials ?: ""))
                .apply(RequestOptions.circleCropTransform()))
            .into(avatar)
        // The listener is reset on each bind, so a recycled row reports the child it now shows.
        itemView.setOnClickListener { listener.feedItemClick(data, it) }
    }
}
