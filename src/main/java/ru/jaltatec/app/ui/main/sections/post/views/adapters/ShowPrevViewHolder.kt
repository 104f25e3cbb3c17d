/*
 * Row that asks for earlier comments. applyData keeps the comment and sends taps to ClickListener
 * together with this holder, so the listener can call startProgress and stopProgress on it. While
 * loading, the button is disabled and the spinner is shown until stopProgress.
 */
package ru.jaltatec.app.ui.main.sections.post.views.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.core.networking.models.PostComment
import ru.jaltatec.app.databinding.ItemPostPrewAnswersCommentsBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class ShowPrevViewHolder(
	val viewBinding: ItemPostPrewAnswersCommentsBinding,
	val clickListener: ClickListener
) : FeedItemHolder<PostComment>(viewBinding.root) {

	private lateinit var comment: PostComment

	/**
	 * A null comment returns early and leaves the previous comment and listener in place.
	 */
	override fun applyData(data: PostComment?, paid: Boolean) {
		data ?: return
		comment = data
		viewBinding.prevCommentsView.setOnClickListener { clickListener.onShowPreviousClick(this, comment, it) }
	}

	fun startProgress() {
		viewBinding.prevCommentsView.isEnabled = false
		viewBinding.loadingProgress.visibility = View.VISIBLE
	}

	fun stopProgress() {
		viewBinding.prevCommentsView.isEnabled = true
		viewBinding.loadingProgress.visibility = View.GONE
	}

	interface ClickListener : FeedItemClickListener {
		fun onShowPreviousClick(holder: RecyclerView.ViewHolder, comment: PostComment, view: View)
	}

}
