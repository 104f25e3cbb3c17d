/*
 * Binds one participant row: a circular avatar loaded from the user's URL, a shortened name, and a
 * role line. Teachers get the class-teacher label in sky blue, while everyone else shows their
 * description in the tertiary text color. With null data, the name and role text are set to null.
 */
package ru.jaltatec.app.ui.main.sections.communication.participants.view.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.ChatMessageUser
import ru.jaltatec.app.core.networking.models.Role
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class ParticipantViewHolder(val view: View) : FeedItemHolder<ChatMessageUser>(view) {
    override fun applyData(data: ChatMessageUser?, paid: Boolean) {
        with(view) {
            displayAvatar(data, context)
            findViewById<TextView>(R.id.contactName).text = data?.getShortUserName(".")
            // userRole is matched against Role.Teacher's name, so only that exact string counts as
            // a teacher, both here and for the colour below.
            findViewById<TextView>(R.id.participants).text = if (data?.userRole == Role.Teacher.name) {
                view.context.getString(R.string.class_teacher)
            } else {
                data?.description
            }
            findViewById<TextView>(R.id.participants).setTextColor(
                if (data?.userRole == Role.Teacher.name) {
                    ContextCompat.getColor(context, R.color.blue_sky)
                } else {
                    ContextCompat.getColor(context, R.color.tertiary_text)
                }
            )
        }
    }

    /**
     * The main request and its error request are both circle-cropped, so a loaded photo and the
     * letter fallback share one shape. When there is no user, the initials passed to LetterAvatar
     * are an empty string.
     */
    private fun displayAvatar(data: ChatMessageUser?, context: Context) {
        Glide.with(context)
            .load(data?.avatarUrl)
            // Falls back to a letter avatar built from the user's initials
            .error(
                Glide.with(context)
                    .load(
                        LetterAvatar.createAvatar(
                            context,
                            data?.getLastnameFirstnameInitials("") ?: ""
                        )
                    )
                    .apply(RequestOptions().circleCrop())
            )
            .apply(RequestOptions().circleCrop())
            .into(itemView.findViewById<ImageView>(R.id.contactAvatar))
    }
}
