/*
 * Presenter for a post details screen: it shows a post, marks it as viewed, pages in comments and
 * their replies, sends new comments, sets or removes reactions and unsubscribes from the post's
 * club. handlePost must run first because it sets the lateinit currentPost that every other method
 * reads. Each network call runs on the io scheduler, is observed on the main thread and is held in
 * compositeDisposable. Errors go through retryManager before they reach the handlers. All results
 * are merged into the shared comments list, and changes to currentPost are sent out through
 * postPipeline.
 */
package ru.jaltatec.app.ui.main.sections.post.presenters

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.models.CommentUser
import ru.jaltatec.app.core.networking.models.Likes
import ru.jaltatec.app.core.networking.models.PostComment
import ru.jaltatec.app.core.networking.requests.LikesRequest
import ru.jaltatec.app.core.networking.responses.LikesResponse
import ru.jaltatec.app.core.networking.responses.Post
import ru.jaltatec.app.core.networking.responses.PostCommentsResponse
import ru.jaltatec.app.core.networking.responses.PostIndicator
import ru.jaltatec.app.core.networking.responses.PostIndicatorsWrapper
import ru.jaltatec.app.core.networking.responses.SendMessageResponse
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.post.repositories.PostRepository
import ru.jaltatec.app.ui.main.sections.post.views.PostDetailsView
import ru.jaltatec.app.ui.main.sections.post.views.adapters.CommentsMessageItem
import ru.jaltatec.app.ui.main.sections.post.views.adapters.LoadMoreCommentsItem

class PostDetailsPresenter(
    private val repository: PostRepository,
    val retryManager: RetryManager,
    val settingsRepository: SettingsRepository,
    val postPipeline: PostPipeline,
    val subscriptionStateProvider: ISubscriptionStateProvider
) : BasePresenter<PostDetailsView>() {
    /**
     * Paging cursor for primary comments, passed as a string to getPostCommentsList. Null requests
     * the first page, and it is set to the id of the first comment in each non-empty response.
     */
    private var lastLoadedCommentId: Long? = null
    /**
     * The first request fetches 4 comments. Every response with both comments and participants
     * raises this to 25, and reloadComments sets it back to 4.
     */
    private var limit: Int = 4
    /**
     * Reading this before handlePost throws UninitializedPropertyAccessException.
     */
    private lateinit var currentPost: Post
    /**
     * Flat adapter list that can hold LoadMoreCommentsItem at the head, level 1 and level 2
     * PostComments, reply placeholders and CommentsMessageItem.
     */
    private val comments = mutableListOf<FeedItem>()

    fun handlePost(post: Post) {
        currentPost = post
        view?.showPost(currentPost)
        currentPost.likes?.let { likes ->
            currentPost.id?.let { externalId ->
                view?.showLikes(likes, externalId)
            }
        }
        markAsRead(currentPost)
        // reload is false here, so the first page is added to whatever the list already holds.
        loadMorePrimaryComments(false)
        val experiments = settingsRepository.getUserContext().experiments
        // The banner flag is true only when the payment state is true and the experiment is
        // enabled. Null experiments count as disabled.
        val isParentAppHidingAdExperimentEnabled = experiments?.parentAppHidingAdExperimentEnabled() == true
        view?.initBanner(subscriptionStateProvider.getPaymentState() && isParentAppHidingAdExperimentEnabled)
    }

    private fun markAsRead(post: Post) {
        val postIndicator = PostIndicator(post)
        val postIndicatorWrapper = PostIndicatorsWrapper(arrayOf(postIndicator))
        // Falls back to person id 0 when no person is selected.
        val personID = settingsRepository.getSelectedPerson()?.personId ?: 0L
        compositeDisposable.add(repository.markPostAsViewed(personID, postIndicatorWrapper).subscribeOn(Schedulers.io())
            // currentPost is copied on the main thread only, so no other update of it is lost.
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On success the post loses its isNew flag, and the change is published so other
                // screens see it as read. Errors are ignored.
                currentPost = currentPost.copy(isNew = false)
                postPipeline.publishPost(currentPost)
            }, { }))
    }

    fun loadMorePrimaryComments(reload: Boolean) {
        // A null eventKey throws here, before anything is subscribed. In retryWhen each error is
        // mapped to retryManager.observeRetries: an emission resubscribes, and an error ends the
        // chain at showLoadingError.
        compositeDisposable.add(repository.getPostCommentsList(currentPost.eventKey!!, lastLoadedCommentId?.toString(), limit)
            .retryWhen { errors -> errors.flatMap { retryManager.observeRetries(it) } }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { view?.showLoadingProgress() }
            .doFinally { view?.hideLoadingProgress() }
            .subscribe({ commentsResponse -> showContent(commentsResponse, reload) }, { err -> view?.showLoadingError(err) }))
    }

    fun reloadComments() {
        // Clearing the cursor and limit makes the next request fetch the newest 4 again, and
        // reload true clears the list first.
        lastLoadedCommentId = null
        limit = 4
        loadMorePrimaryComments(true)
    }

    /**
     * Replies are fetched 25 at a time starting from fromCommentId. The holder shows progress, and
     * its adapterPosition is read only when the response arrives.
     */
    private fun loadMoreSecondaryCommentsClick(parentCommentId: Long, fromCommentId: Long, holder: RecyclerView.ViewHolder) {
        compositeDisposable.add(repository.getCommentCommentsList(currentPost.eventKey!!, parentCommentId, fromCommentId, 25)
            .retryWhen { errors -> errors.flatMap { retryManager.observeRetries(it) } }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { view?.showPreviousLoadingProgress(holder) }
            .doFinally { view?.hidePreviousLoadingProgress(holder) }
            .subscribe({ commentsResponse -> insertSecondaryComments(commentsResponse, holder.adapterPosition, parentCommentId) }, { err -> view?.showLoadingError(err) }))
    }

    /**
     * Replies go directly after the placeholder at adapterPosition, as level 2 items.
     */
    private fun insertSecondaryComments(response: PostCommentsResponse, adapterPosition: Int, parentCommentId: Long) {
        val messages = response.comments!!
        if (messages.isNotEmpty()) {
            setCommentAuthor(messages, response.participants!!)
            messages.forEach { message -> message.level = 2 }
            comments.addAll(adapterPosition + 1, messages)
            // If more replies remain, the placeholder stays and its lastId moves to the smallest
            // loaded id. For example, loading ids 40 to 64 sets lastId to 40 for the next click.
            // If none remain, the placeholder is removed. A null hasPrevious leaves it as it is.
            if (response.hasPrevious == true) {
                (comments[adapterPosition] as PostComment).lastId = messages.minByOrNull { it.id }?.id ?: 0L
            } else if (response.hasPrevious == false) {
                comments.removeAt(adapterPosition)
            }
            view?.showPostComments(comments)
        }
    }

    private fun showContent(commentsResponse: PostCommentsResponse, reload: Boolean) {
        // Missing or empty roles replace the whole list with the students message and turn sending
        // off.
        if (!commentsResponse.currentUser?.roles.isNullOrEmpty()) {
            if (commentsResponse.comments != null && commentsResponse.participants != null) {
                limit = 25
                if (commentsResponse.comments!!.isNotEmpty()) {
                    val lastComment = commentsResponse.comments!!.firstOrNull()
                    lastLoadedCommentId = lastComment?.id
                }
                setCommentAuthor(commentsResponse.comments!!, commentsResponse.participants!!)
                view?.enableSendingView()
                if (commentsResponse.comments!!.isNotEmpty()) {
                    if (reload) {
                        comments.clear()
                    }
                    // Each page goes in at index 0, ahead of the items already in the list.
                    comments.addAll(0, flattenComments(commentsResponse.comments!!))
                    if (commentsResponse.hasPrevious == true) {
                        // Any old load-more item now sits after the inserted page, so it is
                        // removed first. A new one is added at the head only while hasPrevious is
                        // true.
                        comments.removeAll { it is LoadMoreCommentsItem }
                        comments.add(0, LoadMoreCommentsItem())
                    } else {
                        comments.removeAll { it is LoadMoreCommentsItem }
                    }
                }
                // An empty page leaves the list unchanged, so the empty message appears only when
                // nothing has been loaded at all.
                if (comments.isEmpty()) {
                    view?.showPostComments(listOf(CommentsMessageItem(R.string.comments_is_empty_yet)))
                } else {
                    view?.showPostComments(comments)
                }
            } else if (comments.isEmpty()) {
                view?.showPostComments(listOf(CommentsMessageItem(R.string.comments_is_empty_yet)))
            }
        } else {
            comments.clear()
            comments.add(CommentsMessageItem(R.string.comment_unavailable_for_students))
            view?.showPostComments(comments)
            view?.disableSendingView()
        }
    }

    /**
     * Produces each top-level comment at level 1, then an optional placeholder, then its replies
     * at level 2. For example, comment 10 with replies 15 and 18 and hasPrevious true becomes [10,
     * placeholder(parent 10, lastId 15), 15, 18].
     */
    private fun flattenComments(sourceComments: List<PostComment>): List<PostComment> {
        val comments = mutableListOf<PostComment>()
        sourceComments.forEach { firstLevelComment ->
            firstLevelComment.level = 1
            comments.add(firstLevelComment)
            // The placeholder is added only for a non-deleted comment with at least one reply and
            // earlier replies still on the server. Because it comes before the shown replies,
            // older replies are inserted above them.
            if (firstLevelComment.comments!!.isNotEmpty() && firstLevelComment.hasPrevious && !firstLevelComment.isDeleted) {
                val minId = firstLevelComment.comments!!.minByOrNull { it.id }?.id ?: 0L
                // placeholder item that loads the earlier replies of this comment
                comments.add(PostComment(parentCommentId = firstLevelComment.id, lastId = minId))
            }
            // Replies of a deleted comment are dropped from the list.
            if (!firstLevelComment.isDeleted) {
                firstLevelComment.comments!!.forEach { secondLevelComment ->
                    secondLevelComment.level = 2
                }
                comments.addAll(firstLevelComment.comments!!)
            }
        }
        return comments
    }

    /**
     * Matches authors by linear search over participants, for two levels only. An authorID with no
     * match keeps whatever author was already set.
     */
    private fun setCommentAuthor(comments: List<PostComment>, participants: List<CommentUser>) {
        comments.forEach { comment ->
            val author = participants.firstOrNull { user -> user.id == comment.authorID }
            if (author != null) {
                comment.author = author
            }
            comment.comments?.forEach { childComment ->
                val childAuthor = participants.firstOrNull { user -> user.id == childComment.authorID }
                if (childAuthor != null) {
                    childComment.author = childAuthor
                }
            }
        }
    }

    fun sendComment(message: String) {
        if (message.isNotEmpty()) {
            // eventKey, eventSign and eventUrl must all be non-null, or this throws before the
            // request starts.
            compositeDisposable.add(repository.addComment(message, currentPost.eventKey!!,
                    eventSign = currentPost.eventSign!!, eventUrl = currentPost.eventUrl!!)
                .retryWhen { errors -> errors.flatMap { retryManager.observeRetries(it) } }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { view?.showSendingProgress() }
                .doFinally { view?.hideSendingProgress() }
                .subscribe(this::handleSendCommentResponse, this::handleSendCommentError))
        } else {
            // If the view or its context is null, the error carries a null message.
            view?.showError(Throwable(view?.context?.getString(R.string.message_cant_be_empty)))
        }
    }

    private fun handleSendCommentError(throwable: Throwable) {
        throwable.printStackTrace()
        view?.showSendingError(R.string.sending_comment_error)
    }

    private fun handleSendCommentResponse(sendCommentResponse: SendMessageResponse) {
        // A null comment changes nothing, though doFinally still hides the progress.
        val comment = sendCommentResponse.comment
        if (comment != null) {
            comment.level = 1
            val commentAsList = mutableListOf(comment)
            setCommentAuthor(commentAsList, sendCommentResponse.participants!!)
            // A sent comment is appended at the end as a level 1 item.
            comments.add(comment)
            // The count grows by one only when it is non-null, and a null count stays null.
            val updatedPost = currentPost.copy(commentsCount = currentPost.commentsCount?.plus(1))
            currentPost = updatedPost
            postPipeline.publishPost(currentPost)
            view?.apply {
                showPost(currentPost)
                clearInput()
                showPostComments(comments)
                hideKeyboard()
                // The index is looked up after the append, so the list scrolls to the new comment.
                scrollToLastMessage(comments.indexOf(comment))
            }
        }
    }

    /**
     * Passes on the placeholder's parent id and the lastId cursor it holds.
     */
    fun onLoadMoreSecondaryCommentsClick(holder: RecyclerView.ViewHolder, comment: PostComment) =
        loadMoreSecondaryCommentsClick(comment.parentCommentId, comment.lastId, holder)

    fun onLikeClick(externalId: String, userVote: Likes.ReactionType?) {
        // A null vote means the user withdrew their reaction.
        if (userVote == null) {
            removeLike(externalId)
        } else {
            setLike(externalId, userVote)
        }
    }

    private fun setLike(externalId: String, userVote: Likes.ReactionType) {
        compositeDisposable.add(repository.setLike(externalId, LikesRequest(userVote)).subscribeOn(Schedulers.io())
            .retryWhen { errors -> errors.flatMap { retryManager.observeRetries(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .delay(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(this::onLikeSuccess, this::onLikeError))
    }

    private fun removeLike(externalId: String) {
        compositeDisposable.add(repository.removeLike(externalId).subscribeOn(Schedulers.io())
            .retryWhen { errors -> errors.flatMap { retryManager.observeRetries(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .delay(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(this::onLikeSuccess, this::onLikeError))
    }

    private fun onLikeSuccess(likesResponse: LikesResponse) {
        // The likes object is changed in place, so currentPost keeps the same reference. If the
        // post has no likes, the response data is dropped, but the post is still published.
        currentPost.likes?.let { postLikes ->
            postLikes.iconsVotes = likesResponse.iconsVotes
            postLikes.userVote = likesResponse.userVote
            postLikes.countWithoutUser = likesResponse.countWithoutUser
        }
        if (currentPost.likes != null && currentPost.id != null) {
            view?.showLikes(currentPost.likes!!, currentPost.id!!)
        }
        postPipeline.publishPost(currentPost)
    }

    private fun onLikeError(throwable: Throwable) {
        view?.showError(throwable)
    }

    fun clubUnsubscribe() {
        // Does nothing when the post has no publicClubId.
        currentPost.publicClubId?.let {
            compositeDisposable.add(repository.clubUnsubscribe(it).retryWhen { errors -> errors.flatMap { error -> retryManager.observeRetries(error) } }
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            subscribe({ view?.showSuccessUnsubscribe() }, { view?.showUnsubscribeError(it) }))
        }
    }
}
