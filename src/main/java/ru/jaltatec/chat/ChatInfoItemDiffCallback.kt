/*
 * Compares an old and a new list of chat rows for RecyclerView's DiffUtil: rows match by id and
 * contents by equality. For a changed ChatWithMessages row, getChangePayload builds a Bundle
 * holding only the fields that differ between the two versions, so the adapter can rebind just
 * those.
 */
package ru.jaltatec.chat

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import ru.jaltatec.chat.data.ChatInfoItem
import ru.jaltatec.chat.data.ChatWithMessages

/** Diff of the chats list; a changed chat row gets a Bundle of what changed (text, name, author, time, viewed). */
class ChatInfoItemDiffCallback(private val old: List<ChatInfoItem>?, private val new: List<ChatInfoItem>) : DiffUtil.Callback() {
    /**
     * A null old list counts as empty, so every new row becomes an insertion and the old!! lookups
     * below are never reached.
     */
    override fun getOldListSize() = old?.size ?: 0
    override fun getNewListSize() = new.size
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = old!![oldPosition].id == new[newPosition].id
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old!![oldPosition] == new[newPosition]

    override fun getChangePayload(oldPosition: Int, newPosition: Int): Any? {
        // Only ChatWithMessages rows get a payload; a null return makes DiffUtil rebind the whole
        // row.
        val before = old!![oldPosition] as? ChatWithMessages ?: return null
        val after = new[newPosition] as? ChatWithMessages ?: return null
        val was = before.lastMessage
        val now = after.lastMessage
        // For example, if only the newest message went from unviewed to viewed, the Bundle holds
        // just "isViewed" = true. It is dropped in favour of a full rebind when nothing listed
        // changed, or when the message's stashed or system flag flipped, as the Bundle has no key
        // for those.
        return Bundle().apply {
            if (was?.message?.text != now?.message?.text) putString("text", now?.message?.text)
            if (before.chat.name != after.chat.name) putString("name", after.chat.name)
            if (was?.auth?.shortName != now?.auth?.shortName) putString("lastMessageAuthor", now?.auth?.shortName)
            if (was?.message?.createdDateTime != now?.message?.createdDateTime) putLong("time", now?.message?.createdDateTime ?: 0)
            if (was?.message?.isViewed != now?.message?.isViewed) putBoolean("isViewed", now?.message?.isViewed == true)
        }.takeUnless { it.isEmpty || was?.isStashed != now?.isStashed || was?.message?.isSystem != now?.message?.isSystem }
    }
}
