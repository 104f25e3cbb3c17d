/*
 * Fills one user message row: the author name with an optional class teacher mark, the avatar, the
 * unread marker, the text or the stash placeholder, and the time. bindTo runs for each item a
 * recycled holder shows, so it sets every view and listener again. Clicks, long clicks and the
 * unstash button all report to the shared ClickListener along with the bound item. displayAvatar
 * loads the picture through Glide, with a generated letter avatar as fallback.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton

import java.util.concurrent.TimeUnit

import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.chat.data.ChatItem
import ru.jaltatec.chat.data.ChatMessageWithAuthor
import ru.jaltatec.chat.db.entity.Contact
import ru.jaltatec.esiaauthorizator.setVisibility

/*
 * Адаптер для сообщения чата
 * view - разметка одного сообщения
 * clickListener - объект обработки событий клика
 * */
class ChatMessageViewHolder(val view: View, override val clickListener: ChatItem.ClickListener) :
    ChatItem.ViewHolder<ChatMessageWithAuthor>(view) {

    override fun bindTo(chatItem: ChatMessageWithAuthor) {
        with(view) {
            // обработчики клика на сообщении
            val onClickListener = View.OnClickListener { clickListener.itemClick(chatItem, it) }
            val onLongClickListener =
                View.OnLongClickListener { clickListener.itemLongClick(chatItem, it) }
            val unStashClickListener = View.OnClickListener { clickListener.unStashMessageClick(chatItem) }
            // Set again on each bind so that a recycled row never reports clicks for the item it
            // showed before.
            this.setOnClickListener(onClickListener)
            this.setOnLongClickListener(onLongClickListener)

            findViewById<MaterialButton>(R.id.stashTextButton).setOnClickListener(unStashClickListener)

            // кнопка показа скрытого сообщения видна только для скрытых сообщений
            findViewById<MaterialButton>(R.id.stashTextButton).setVisibility(chatItem.isStashed)

            // отображение имени автора сообщения
            val isClassTeacher =
                chatItem.auth?.isClassTeacher == true

            var classMessage = ""

            // A class teacher with shortName X is shown as X followed by the short label in
            // parentheses. Anyone else gets the short name alone.
            if (isClassTeacher) {
                context.let {
                    classMessage = " (${it.getString(R.string.class_teacher_short)})"
                }
            }

            findViewById<TextView>(R.id.authorName).text =
                chatItem.auth?.shortName + classMessage

            // отображаем аватар, если доступен или без него
            // Without an author the previous message's avatar is cleared.
            chatItem.auth?.let {
                displayAvatar(this, it)
            } ?: Glide.with(context).clear(findViewById<ImageView>(R.id.avatar))

            // если сообщение не прочитано, отображаем отметку
            findViewById<ImageView>(R.id.isViewedMarker).setVisibility(
                chatItem.message.isViewed != true,
                View.INVISIBLE
            )

            // отображаем сообщение
            findViewById<TextView>(R.id.text).text =
                if (chatItem.isStashed) {
                    context?.getString(R.string.message_stashed)
                } else {
                    // A text that is literally the word null is treated as missing and leaves the
                    // field empty.
                    chatItem.message.text?.takeIf { it != "null" }
                }

            // отображаем время сообщения
            findViewById<TextView>(R.id.time).text =
                DateFormat.dateFromTimestamp(
                    TimeUnit.MILLISECONDS
                        .toSeconds(chatItem.message.createdDateTime ?: 1), "HH:mm"
                )
        }
    }

    // отображаем аватар
    private fun displayAvatar(view: View, contact: Contact) {
        // Loading has three stages: the contact's avatar URL first, then a letter avatar drawn
        // from the initials if that fails, and if that fails too, the circle drawable set as the
        // options' error. Every stage is cropped to a circle.
        val options = RequestOptions()
            .error(R.drawable.circle)
            .circleCrop()

        val initials = contact.initials

        view.let {
            Glide.with(it.context)
                .load(contact.avatar)
                .apply(options)
                .error(Glide.with(it.context).load(LetterAvatar.createAvatar(it.context, initials)).apply(options))
                .into(view.findViewById<ImageView>(R.id.avatar))
        }
    }
}
