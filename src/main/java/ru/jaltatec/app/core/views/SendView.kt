/*
 * A LinearLayout that inflates its own message field, send and attach buttons and progress view,
 * and offers small calls to read, clear, enable and show them. Showing the progress hides the send
 * button, and hiding the progress shows the button again.
 */
package ru.jaltatec.app.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.StringRes
import ru.jaltatec.app.R
import ru.jaltatec.app.core.setVisibility

/** A message field with its send (and attach) button and a progress shown while sending. */
class SendView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val input: EditText
    private val sendButton: View
    private val attachButton: View
    private val progress: View

    init {
        // attachToRoot true adds the layout's views as children of this view, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_send, this, true)
        input = findViewById(R.id.sendInput)
        sendButton = findViewById(R.id.sendButton)
        attachButton = findViewById(R.id.attachButton)
        progress = findViewById(R.id.sendProgress)
    }

    val text: String
        get() = input.text.toString()

    fun setOnSendClickListener(listener: (View) -> Unit) = sendButton.setOnClickListener(listener)

    fun setHint(@StringRes hint: Int) = input.setHint(hint)

    fun displayAttachAction(visible: Boolean) = attachButton.setVisibility(visible)

    fun displaySendAction(visible: Boolean) = sendButton.setVisibility(visible, View.INVISIBLE)

    /**
     * The progress and the send button are passed opposite flags, so the button is hidden while a
     * send is in progress.
     */
    fun displaySendProgress(visible: Boolean) {
        progress.setVisibility(visible)
        displaySendAction(!visible)
    }

    /**
     * Only the field and the send button are disabled; the attach button keeps its state.
     */
    fun disableView() {
        input.isEnabled = false
        sendButton.isEnabled = false
    }

    fun enableView() {
        input.isEnabled = true
        sendButton.isEnabled = true
    }

    fun clearInput() = input.text.clear()

    /** The field opens no popup of its own (no attachments here), so there is nothing to close. */
    fun dismissPopup() = Unit
}
