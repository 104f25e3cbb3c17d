/*
 * Binds one chat entry of the feed to its row. It loads the chat avatar with Glide into a circular
 * image and sets the contact name from the chat info. Row clicks go to the feed click listener
 * together with the bound chat data.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Role
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.ui.main.sections.feed.data.FeedChatsWrapperF2fChat
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.chat.data.ChatInfo

class FeedChatsWrapperF2fHolder(val view: View,
                                val feedItemClickListener: FeedItemClickListener
) : FeedItemHolder<FeedChatsWrapperF2fChat>(view) {
    override fun applyData(data: FeedChatsWrapperF2fChat?, paid: Boolean) {
        // Both the remote load and the letter-avatar load use these options, so both are cropped
        // to a circle and both end on the circle drawable if they fail.
        val options = RequestOptions()
                .error(R.drawable.circle)
                .circleCrop()
        // Falls back to a letter avatar built from the first two letters of the chat name
        Glide.with(view.context).load(data?.chatInfo?.avatar)
                .apply(options)
                .error(Glide.with(view.context).load(LetterAvatar.createAvatar(view.context, data?.chatInfo?.name?.take(2)
                        ?: ""))
                        .apply(options))
                .into(view.findViewById<ImageView>(R.id.contactAvatar))

        // The type is compared with the names of the group and student constants as plain strings;
        // when data or its chat info is null the text is set to null.
        view.findViewById<TextView>(R.id.contactName).text =
                if (data?.chatInfo?.type == ChatInfo.Type.Group.name)
                    data.chatInfo.name
                else
                    if (data?.chatInfo?.type == Role.Student.name)
                        data.chatInfo.name
                    else
                        data?.chatInfo?.name

        // The lambda's view is the clicked view.
        view.setOnClickListener { view ->
            feedItemClickListener.feedItemClick(data, view)
        }
    }
}
