/*
 * Binds one Contact to a list row. It loads the contact's avatar circle-cropped, or a
 * circle-cropped letter avatar built from the initials when that load fails. It shows the
 * class-teacher label from the contact's flag, sets the name, and forwards row clicks to the
 * listener handed in by ContactsAdapter.
 */
package ru.jaltatec.app.ui.main.sections.communication.contacts.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ru.jaltatec.app.R
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.chat.data.ChatInfo
import ru.jaltatec.chat.db.entity.Contact
import ru.jaltatec.esiaauthorizator.setVisibility

class ContactItemViewHolder(
    val view: View,
    private val clickListener: ContactsAdapter.ContactClickListener
) : RecyclerView.ViewHolder(view) {

    fun bindTo(data: Contact) = with(view) {
        displayAvatar(this, data)
        findViewById<TextView>(R.id.classTeacher).setVisibility(data.isClassTeacher)
        findViewById<TextView>(R.id.contactName).text = data.name?.replace("null","") // strip literal "null" parts from the name
        setOnClickListener { clickListener.contactClick(this, data) }
    }

    /**
     * The fallback is a second Glide request given to error(), so it runs only if the avatar load
     * fails. Missing initials become an empty string instead of null.
     */
    private fun displayAvatar(view: View, data: ChatInfo?) {
        Glide.with(view.context)
            .load(data?.avatar)
            .error(
                Glide.with(this.view)
                    .load(
                        LetterAvatar.createAvatar(
                            view.context,
                            data?.initials ?: ""
                        )
                    )
                    .apply(RequestOptions().circleCrop())
            )
            .apply(RequestOptions().circleCrop())
            .into(itemView.findViewById<ImageView>(R.id.contactAvatar))
    }
}
