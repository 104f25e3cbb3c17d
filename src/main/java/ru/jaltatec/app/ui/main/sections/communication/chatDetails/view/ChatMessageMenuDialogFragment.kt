/*
 * Bottom sheet of actions for one chat message. Cancel closes it, delete is shown only for the
 * user's own messages, and stash/unstash only for others'. Each action passes the message to the
 * ClickListener given at construction and then closes the sheet. The message and listener live
 * only in constructor fields. A sheet the system recreates through the no-argument constructor has
 * neither, and dismisses itself.
 */
package ru.jaltatec.app.ui.main.sections.communication.chatDetails.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import ru.jaltatec.app.R
import ru.jaltatec.chat.data.ChatMessageWithAuthor
import ru.jaltatec.esiaauthorizator.setVisibility

class ChatMessageMenuDialogFragment(
    private val chatMessage: ChatMessageWithAuthor?,
    val clickListener: ClickListener?,
    private val isMyMessage: Boolean = false
) : BottomSheetDialogFragment() {

    /** The system rebuilds a shown sheet with this (rotation, restored process); it comes without its message. */
    constructor() : this(null, null)

    interface ClickListener {
        fun onDeleteClick(chatMessage: ChatMessageWithAuthor)
        fun onStashClick(chatMessage: ChatMessageWithAuthor)
    }

    companion object {
        const val TAG = "ChatMessageMenuDialogFragment"
        /**
         * The listener is held directly, not saved in arguments, so it is lost if the sheet is
         * rebuilt.
         */
        fun getInstance(
            chatMessage: ChatMessageWithAuthor,
            clickListener: ClickListener,
            isMyMessage: Boolean
        ): DialogFragment = ChatMessageMenuDialogFragment(
            chatMessage,
            clickListener,
            isMyMessage
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_chat_message_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt without its message, the sheet just closes.
        if (chatMessage == null) dismissAllowingStateLoss()
        // initViews still runs after the dismiss request. With a null message, the delete and
        // stash taps do nothing.
        initViews(view)
    }


    private fun initViews(view: View) {
        requireView().findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { dismiss() }
        requireView().findViewById<MaterialButton>(R.id.removeButton).setOnClickListener {
            chatMessage?.let {
                clickListener?.onDeleteClick(it)
                dismiss()
            }
        }
        // Exactly one of delete and stash is visible, chosen by isMyMessage.
        requireView().findViewById<MaterialButton>(R.id.removeButton).setVisibility(isMyMessage)

        requireView().findViewById<MaterialButton>(R.id.stashButton).setOnClickListener {
            chatMessage?.let {
                clickListener?.onStashClick(it)
                dismiss()
            }
        }
        requireView().findViewById<MaterialButton>(R.id.stashButton).setVisibility(!isMyMessage)
        requireView().findViewById<MaterialButton>(R.id.stashButton).text =
            getString(if (chatMessage?.isStashed == true) R.string.unstash else R.string.stash)

    }
}
