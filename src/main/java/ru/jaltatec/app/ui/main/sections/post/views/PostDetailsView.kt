/*
 * Declares the contract a presenter uses to drive a post screen: showing the post and its comment
 * items, loading and sending progress and errors, input and keyboard state, unsubscribing, the
 * banner and likes. Only the two progress helpers have bodies, so implementers need not override
 * them.
 */
package ru.jaltatec.app.ui.main.sections.post.views

import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.models.Likes
import ru.jaltatec.app.core.networking.responses.Post
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.post.views.adapters.ShowPrevViewHolder

/**
 * Display post details and comments
 */
interface PostDetailsView : CoreView {

    fun showPost(post: Post)

    fun showLoadingProgress()

    fun hideLoadingProgress()

    fun showLoadingError(throwable: Throwable)

    fun showPostComments(items: List<FeedItem>)

    fun scrollToLastMessage(position: Int)

    fun hideKeyboard()

    fun showSendingProgress()

    fun hideSendingProgress()

    fun showSendingError(message: Int)

    fun clearInput()

    fun disableSendingView()

    fun enableSendingView()

    fun showSuccessUnsubscribe()

    fun showUnsubscribeError(throwable: Throwable)

    fun initBanner(hideBanner: Boolean)

    fun showLikes(likes: Likes, postId: Long)

    /**
     * The safe cast makes this a no-op for any holder that is not a ShowPrevViewHolder, and the
     * same holds for the hide method below.
     */
    fun showPreviousLoadingProgress(holder: RecyclerView.ViewHolder) {
        (holder as? ShowPrevViewHolder)?.startProgress()
    }

    fun hidePreviousLoadingProgress(holder: RecyclerView.ViewHolder) {
        (holder as? ShowPrevViewHolder)?.stopProgress()
    }
}
