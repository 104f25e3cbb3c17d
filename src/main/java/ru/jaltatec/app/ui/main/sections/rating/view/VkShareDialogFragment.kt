package ru.jaltatec.app.ui.main.sections.rating.view

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.ui.main.sections.rating.helpers.RankingPlaceMapper

class VkShareDialogFragment(
    val data: RankingPlacesWrapper?,
    val clickListener: ShareClickListener?
) : DialogFragment() {

    /** The system rebuilds a shown dialog with this (rotation, restored process); it comes without its data. */
    constructor() : this(null, null)

    companion object {

        const val TAG = "VkShareDialogFragment"
    }

    /**
     * True only after the send button. onDismiss reads it to tell a submit from any other close.
     */
    private var successClick = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_share_with_vk, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Runs whenever the fragment comes in Resume mode
     *
     * Makes screen log for analytics
     */
    override fun onResume() {
        super.onResume()

        // Logged on each resume, not only on first show, and only while a context is attached.
        context?.let { Log.logScreen(javaClass, it) }
    }

    /**
     * Fill fragment with data
     */
    private fun initViews() {
        // Rebuilt without its data, the dialog just closes.
        val data = data ?: return dismissAllowingStateLoss()
        view!!.findViewById<MaterialButton>(R.id.sendButton).setOnClickListener {
            data.shareText = view!!.findViewById<EditText>(R.id.text).text.toString()
            clickListener?.onShareSubmitClicked(data)
            // Set before dismiss() so that onDismiss, which runs for every way of closing, sees
            // the submit and skips the cancel log.
            successClick = true
            dismiss()
        }
        view!!.findViewById<ImageView>(R.id.closeIcon).setOnClickListener { dismiss() }

        // Sets image to fragment
        Glide.with(this)
            .load(data.rankingPlaces?.firstOrNull()?.sharingImageUrl)
            .into(view!!.findViewById<ImageView>(R.id.image))

        // Only the first ranking place is used; a null or empty list leaves the link text empty.
        view!!.findViewById<TextView>(R.id.link).text = data.rankingPlaces?.firstOrNull()?.appUrl
        
        // Without a context the share text stays unset.
        context?.let {
            val textView = view!!.findViewById<EditText>(R.id.text)
            textView.setText(data.getShareText(it))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Also reached through the close icon and the back key; only the send button sets
        // successClick first. A dialog rebuilt without data has nothing to log.
        if (!successClick && data != null) {
            // User tap Cancel button OR tapped out of dialog window
            val place = RankingPlaceMapper.map(data)
            // The same response text is logged for every close without a submit.
            val responseText = "VK;error;null"
            context?.let { Log.logRatingShareResult(it, it.javaClass, place, responseText) }
        }
    }

    /**
     * The callback interface to tell listeners that the user submitted sharing
     */
    interface ShareClickListener {

        /**
         * This method will fire whenever user taps "Send" button in a fragment
         * @param data is the data with place information that should be shared
         */
        fun onShareSubmitClicked(data: RankingPlacesWrapper)
    }
}
