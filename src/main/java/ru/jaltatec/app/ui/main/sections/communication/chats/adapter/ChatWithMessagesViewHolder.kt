package ru.jaltatec.app.ui.main.sections.communication.chats.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.transitionseverywhere.ChangeText
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.Role
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.chat.data.ChatInfo
import ru.jaltatec.chat.data.ChatWithMessages
import ru.jaltatec.chat.db.entity.Contact
import ru.jaltatec.esiaauthorizator.setVisibility

class ChatWithMessagesViewHolder(val view: View,
                                 private val clickListener: ChatClickListener
) : ChatInfoItemViewHolder<ChatWithMessages>(view) {
    override fun bindTo(chatInfoItem: ChatWithMessages, diff: List<Any?>?) {
        view.setOnClickListener { clickListener.chatClick(view, chatInfoItem) }
        if (diff?.size ?: 0 > 0) {
            val bundle = diff?.get(0)
            if (bundle is Bundle) {
                bindDifference(bundle)
            }
        } else {
            bindTo(chatInfoItem)
        }
    }

    fun bindTo(chatInfoItem: ChatWithMessages) {
        val requestOptions = RequestOptions()
            .circleCrop()
        val initials = chatInfoItem.chat.initials

        val lastMessageWithAuthor = chatInfoItem.lastMessage
        displayAvatar(view, chatInfoItem.chat, requestOptions, initials)
        view.findViewById<TextView>(R.id.contactName).text =
                if (chatInfoItem.chat.type == ChatInfo.Type.Group.name) {
                    chatInfoItem.chat.name
                } else {
                    val name = chatInfoItem.chat.name ?: ""
                    if (name == Role.Student.name) {
                        chatInfoItem.chat.name
                    } else {
                        chatInfoItem.chat.name
                    }
                }

        view.findViewById<TextView>(R.id.lastMessageAuthor).text =
            lastMessageWithAuthor?.auth?.shortName + if (lastMessageWithAuthor?.auth?.isClassTeacher == true)
                " (" + view.context.getString(
                    R.string.class_teacher_short
                ) + ")"
            else ""

        val authShouldBeVisible =
            lastMessageWithAuthor?.auth != null && lastMessageWithAuthor.message?.isSystem == false
        view.findViewById<TextView>(R.id.lastMessageAuthor).setVisibility(authShouldBeVisible)

        view.findViewById<TextView>(R.id.time).text =
            formatTime(
                (lastMessageWithAuthor?.message?.createdDateTime ?: 0) / 1000,
                view.context
            )

        val authorName = lastMessageWithAuthor?.auth?.shortName.toString()
        val lastMessageText = when {
            // system message text "member" means the author was added, anything else means the author left
            lastMessageWithAuthor?.message?.isSystem == true ->
                (if (chatInfoItem.lastMessage?.message?.text != "member") {
                    if (lastMessageWithAuthor.auth?.sex == Contact.Sex.Male.name) {
                        view.context.getString(R.string.s_leave_chat_male, authorName)
                    } else {
                        view.context.getString(R.string.s_leave_chat_female, authorName)
                    }
                } else {
                    if (lastMessageWithAuthor.auth?.sex == Contact.Sex.Male.name) {
                        view.context.getString(R.string.added_to_chat_male, authorName)
                    } else {
                        view.context.getString(R.string.added_to_chat_female, authorName)
                    }
                }).replace("null", "")
            lastMessageWithAuthor?.isStashed == true -> view.context.getString(R.string.message_stashed)

            else -> lastMessageWithAuthor?.message?.text.toString()
        }

        view.findViewById<TextView>(R.id.lastMessage).text = lastMessageText

        view.findViewById<TextView>(R.id.time).setVisibility(
            lastMessageWithAuthor?.message?.createdDateTime != null
        )

        view.findViewById<TextView>(R.id.lastMessage).setVisibility(
            lastMessageWithAuthor?.message?.text.isNullOrEmpty().not()
        )

        val isUnviewed = chatInfoItem.lastMessage?.message?.isViewed == false
        view.findViewById<ImageView>(R.id.isViewedMarker).setVisibility(isUnviewed, View.INVISIBLE)
    }

    private fun bindDifference(diff: Bundle) {
        val changeText =
            ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN)

        if (diff.containsKey("text")) {
            changeText.addTarget(view.findViewById<TextView>(R.id.lastMessage))
            changeText.duration = 150
            TransitionManager.beginDelayedTransition(view.findViewById<ConstraintLayout>(R.id.itemChatRoot), changeText)

            view.findViewById<TextView>(R.id.lastMessage).text = diff.getString("text")
        }
        if (diff.containsKey("name")) {
            changeText.addTarget(view.findViewById<TextView>(R.id.contactName))
            view.findViewById<TextView>(R.id.contactName).text = diff.getString("name")
        }
        if (diff.containsKey("lastMessageAuthor")) {
            changeText.addTarget(view.findViewById<TextView>(R.id.lastMessageAuthor))
            view.findViewById<TextView>(R.id.lastMessageAuthor).text = diff.getString("lastMessageAuthor")
            view.findViewById<TextView>(R.id.lastMessageAuthor).setVisibility(diff.getString("lastMessageAuthor") != null)
        }
        if (diff.containsKey("time")) {
            changeText.addTarget(view.findViewById<TextView>(R.id.time))
            view.findViewById<TextView>(R.id.time).text = formatTime(diff.getLong("time") / 1000, view.context)
        }
        if (diff.containsKey("isViewed")) {
            val transition = Fade()
                .setInterpolator(LinearOutSlowInInterpolator())
                .addTarget(view.findViewById<ImageView>(R.id.isViewedMarker))

            TransitionManager.beginDelayedTransition(view.findViewById<ConstraintLayout>(R.id.itemChatRoot), transition)

            view.findViewById<ImageView>(R.id.isViewedMarker).setVisibility(
                    (diff.getBoolean("isViewed") == false),
                    View.INVISIBLE)
        }
    }

    private fun displayAvatar(view: View, data: ChatInfo?, requestOptions: RequestOptions, initials: String?) {
        Glide.with(view.context)
                .load(data?.avatar)
                .apply(requestOptions).error(Glide.with(view)
                        .load(LetterAvatar.createAvatar(view.context, initials))
                        .apply(requestOptions)
                )
                .into(view.findViewById<ImageView>(R.id.contactAvatar))
    }

    private fun formatTime(time: Long?, context: Context): CharSequence {
        return if (time != null) {
            when {
                DateFormat.isToday(time) -> DateFormat.dateFromTimestamp(time, "HH:mm")
                DateFormat.isYesterday(time) -> context.getString(R.string.yesterday)
                else -> DateFormat.dateFromTimestamp(time, "d MMM")
            }
        } else ""
    }
}
