/*
 * Binds the third banner type. A tap on the whole item sends the bound item to the shared
 * FeedItemClickListener, and the person's avatar is loaded into a circle-cropped image view.
 */
package ru.jaltatec.app.ui.main.sections.feed.markDetails.view

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.databinding.ItemMarkDetailsBanner3Binding
import ru.jaltatec.app.ui.main.sections.feed.markDetails.data.MarkDetailsBannerItem3
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class MarkDetailsBanner3ViewHolder(
    val viewBinding: ItemMarkDetailsBanner3Binding,
    val feedItemClickListener: FeedItemClickListener
) : FeedItemHolder<MarkDetailsBannerItem3>(viewBinding.root) {

    override fun applyData(data: MarkDetailsBannerItem3?, paid: Boolean) {
        viewBinding.root.setOnClickListener {
            // absoluteAdapterPosition is read inside the lambda, so the value comes from the
            // moment of the tap rather than the moment of binding.
            feedItemClickListener.feedItemClick(data, it, absoluteAdapterPosition)
        }

        // A failed avatar load falls back to a circle-cropped letter avatar built from the
        // person's initials. An empty string is used when person or initials are null.
        Glide.with(viewBinding.root.context).load(data?.person?.avatarUrl)
            .error(Glide.with(viewBinding.root.context)
                .load(LetterAvatar.createAvatar(viewBinding.root.context, data?.person?.initials ?: ""))
                .apply(
                    RequestOptions().circleCrop()))
            .apply(RequestOptions().circleCrop())
            .into(viewBinding.firstPersonImageView)

    }

}
