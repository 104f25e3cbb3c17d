/*
 * Shows a topic invitation as a text plus one checkbox per topic, with join and refuse buttons.
 * Toggling a checkbox writes straight into its TopicFeed object, so the join button reads the
 * current selection from the same list. Joining with no topic checked is reported as a refusal.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.view.LayoutInflater
import com.google.android.material.checkbox.MaterialCheckBox
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.TopicFeed
import ru.jaltatec.app.databinding.ItemFeedTopicInvitationBinding
import ru.jaltatec.app.ui.main.sections.feed.data.FeedTopicInvitationItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class FeedTopicInvitationHolder(
    val viewBinding: ItemFeedTopicInvitationBinding,
    val clickListener: ClickListener,
) : FeedItemHolder<FeedTopicInvitationItem>(viewBinding.root) {

    /**
     * The click lambdas read this field when clicked, so they always use the most recently bound
     * invitation.
     */
    private var invitation: FeedTopicInvitationItem? = null

    override fun applyData(data: FeedTopicInvitationItem?, paid: Boolean) {
        invitation = data
        with(viewBinding) {
            invitationTextView.text = invitation?.description
            // When topics is null the container is left as is, keeping checkboxes from an earlier
            // binding.
            invitation?.topics?.let { showTopics(it) }
            joinInvitationButton.setOnClickListener {
                // With topics A checked and B unchecked, join is called with [A]. With none
                // checked, or null topics, refuse is called instead.
                val checked = invitation?.topics?.filter { it.isChecked }
                if (checked.isNullOrEmpty()) {
                    clickListener.onTopicInvitationRefuseClick()
                } else {
                    clickListener.onTopicInvitationJoinClick(checked)
                }
            }
            refuseInvitationButton.setOnClickListener {
                clickListener.onTopicInvitationRefuseClick()
            }
        }
    }

    private fun showTopics(topics: List<TopicFeed>) {
        with(viewBinding) {
            // Clearing first stops a rebind from appending a second set of checkboxes.
            topicsContainer.removeAllViews()
            val inflater = LayoutInflater.from(topicsContainer.context)
            topics.forEach { topic ->
                val topicBinding =
                    inflater.inflate(R.layout.item_invitation_topic, topicsContainer, false)
                (topicBinding as MaterialCheckBox).also {
                    it.text = topic.title
                    // The state is set before the listener is attached, so restoring it does not
                    // fire the logging callback.
                    it.isChecked = topic.isChecked
                    // Writes the new state into the model object that the join button later
                    // filters.
                    it.setOnCheckedChangeListener { _, isChecked ->
                        topic.isChecked = isChecked
                        clickListener.onLogTopicClick()
                    }
                }
                topicsContainer.addView(topicBinding)
            }
        }
    }

    interface ClickListener : FeedItemClickListener {

        fun onTopicInvitationJoinClick(topics: List<TopicFeed>)

        fun onTopicInvitationRefuseClick()

        fun onLogTopicClick()
    }
}
