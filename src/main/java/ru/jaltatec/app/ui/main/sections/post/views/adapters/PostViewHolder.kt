/*
 * Binds one feed post into a recycled row: title, date and author line, HTML body with tappable
 * links, an optional preview image, attachment file names, the reaction row and a messenger
 * discussion button. applyData is the only entry point; it stores the post in data and then calls
 * the private binders, which reset views a previous post could have left behind, such as old
 * attachment rows or the like row. Every tap is forwarded to the PostClickListener given at
 * construction. The like button's touch listener and long-click listener share lastTouchEvent,
 * which carries the press to the long-click callback.
 */
package ru.jaltatec.app.ui.main.sections.post.views.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import ru.jaltatec.app.R
import ru.jaltatec.app.core.openUrl
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.toPx
import ru.jaltatec.app.core.networking.models.Attachment
import ru.jaltatec.app.core.networking.models.Likes
import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.core.networking.responses.Post
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.ReactionFactory
import ru.jaltatec.app.databinding.ItemPostBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class PostViewHolder(
    val viewBinding: ItemPostBinding,
    private val postClickListener: PostClickListener,
) : FeedItemHolder<Post>(viewBinding.root) {

	/**
	 * Copy of the latest touch on the like button; the touch listener sets it before the long
	 * click fires, and it is null until the first touch.
	 */
	private var lastTouchEvent: MotionEvent? = null
	/**
	 * The post last passed to applyData; the discuss button reads its id when tapped, not when
	 * bound.
	 */
	var data: Post? = null

	/**
	 * Callbacks for the tappable parts of a post row; the holder only forwards to them.
	 */
	interface PostClickListener : FeedItemClickListener {
		fun onAttachmentClick(attachment: Attachment)
		fun onPostMenuClick(view: View, data: Post?)
		fun onEntryPointClick(view: View, data: MessengerEntryPoint, postId: Long?)

		//Для клика нужно дополнительно отдавать PostId
		fun onReactionClick(postId: Long, likes: Likes)

		//Для лонгклика нужно дополнительно отдавать PostId
		fun onReactionLongClick(view: View, event: MotionEvent?, postId: Long, externalId: String?): Boolean

		fun onPostImageClick(previewUrl: String)
	}

	/**
	 * A null post still clears most of the row: the read mark, attachments, like row, menu button
	 * and discuss group are hidden or emptied. Only fillControls is skipped, so the text fields
	 * are not rewritten.
	 */
	override fun applyData(data: Post?, paid: Boolean) {
		this.data = data

		viewBinding.authorAvatar.loadAvatar(data)

		data?.let { fillControls(it) }

		// When hidden, the read mark is set INVISIBLE, so it keeps its space in the layout.
		viewBinding.readedMark.setVisibility(data?.isNew == true, View.INVISIBLE)

		viewBinding.root.setOnClickListener {
			data?.let { postClickListener.feedItemClick(it, viewBinding.root, absoluteAdapterPosition) }
		}
		// The body handles its own touches for links, so a plain tap on it is re-sent to the
		// parent view's click listener.
		viewBinding.postBodyTextView.setOnClickListener { (it.parent as View).callOnClick() }

		// Attachment rows are added rather than reused, so the container is emptied first;
		// otherwise a recycled holder would append to the previous post's files.
		viewBinding.attachmentsContainer.removeAllViews()
		val files = data?.namedAttachments.orEmpty()

		viewBinding.attachmentsContainer.displayAttachments(files)

		val postId = data?.id
		val likes = data?.likes
		// A post without likes shows no like row, so a recycled holder keeps neither the previous
		// post's likes nor its taps.
		listOf(viewBinding.likeTextview, viewBinding.reactionImage1, viewBinding.reactionImage2,
			viewBinding.reactionImage3, viewBinding.likesCounterTextview)
			.forEach { it.setVisibility(likes != null && postId != null, View.INVISIBLE) }
		// Listeners for the like row are set only here, for a post with both an id and likes.
		if (data != null && likes != null && postId != null) {
			showLikes(postId, likes)
		}

		// The menu button is shown only when unsubscribing is possible, but its click listener is
		// set either way.
		viewBinding.moreImageView.setVisibility(data?.unsubscribeIsPossible == true)

		viewBinding.moreImageView.setOnClickListener { view -> postClickListener.onPostMenuClick(view, data) }

		bindEntryPoint(data?.messengerEntryPoint)
	}

	/**
	 * Inflates one TextView per attachment, labelled fileName.extension (report and pdf give
	 * report.pdf), each one calling onAttachmentClick; an empty list adds nothing.
	 */
	private fun ViewGroup.displayAttachments(files: List<Attachment>) {
		val inflater = LayoutInflater.from(context)
		files.forEach { attachment ->
			val textView = inflater.inflate(R.layout.item_post_attachment, this, false) as TextView
			textView.text = "${attachment.fileName}.${attachment.extension}"
			textView.setOnClickListener { postClickListener.onAttachmentClick(attachment) }
			this.addView(textView)
		}
	}

	/**
	 * The date line is the formatted creation timestamp, a space and the author name, with an
	 * empty name when the author is absent.
	 */
	@SuppressLint("SetTextI18n")
	private fun fillControls(post: Post) {
		viewBinding.postTitleTextView.text = post.title
		viewBinding.dateAndAuthorTextView.text =
			"${
				DateFormat.dateFromTimestamp(
					post.createdDateTime?.toLong(),
					viewBinding.root.context.getString(R.string.HUMAN_FORMAT_1)
				)
			} ${post.authorName.orEmpty()}"

		// Fewer body lines when a preview image is shown
		viewBinding.postBodyTextView.maxLines = if (post.previewUrl.isNullOrEmpty()) 6 else 3

		viewBinding.postBodyTextView.setTextViewHTML(post.text.orEmpty())
		viewBinding.postCommentCountTextView.text =
			if (post.hasComments()) post.commentsCount.toString() else viewBinding.root.context.getString(R.string.no_comments)

		// The Glide request is made even when the image is hidden, so any earlier load into this
		// view is replaced.
		viewBinding.contentImage.setVisibility(post.previewUrl.isNullOrEmpty().not())
		viewBinding.contentImage.loadContentImage(post.previewUrl)

		viewBinding.contentImage.setOnClickListener { post.previewUrl?.let { postClickListener.onPostImageClick(it) } }
		viewBinding.attachmentCountTextView.text = "+N"
	}

	/**
	 * Replaces a URLSpan with a ClickableSpan over the same range and with the same flags, so a
	 * link tap opens the URL through openUrl. The view's context is cast to Activity, so the
	 * holder must be inflated with an Activity context.
	 */
	private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
		val start = strBuilder.getSpanStart(span)
		val end = strBuilder.getSpanEnd(span)
		val flags = strBuilder.getSpanFlags(span)
		val clickable: ClickableSpan = object : ClickableSpan() {
			override fun onClick(view: View) {
				if (view is TextView) {
					span?.url?.let { (view.context as Activity).openUrl(it) }
				}
			}
		}
		strBuilder.setSpan(clickable, start, end, flags)
		strBuilder.removeSpan(span)
	}

	/**
	 * Parses the HTML in legacy mode, trims surrounding whitespace, then swaps each URLSpan for a
	 * clickable one; LinkMovementMethod is what delivers link taps to those spans.
	 */
	private fun TextView.setTextViewHTML(html: String) {
		val sequence: CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).trim()
		val strBuilder = SpannableStringBuilder(sequence)
		val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
		for (span in urls) {
			makeLinkClickable(strBuilder, span)
		}
		this.text = strBuilder
		this.movementMethod = LinkMovementMethod.getInstance()
	}

	/**
	 * Center-crops with rounded corners of 6 converted by toPx and cross-fades over 500 ms; on
	 * failure it loads login_background with the same crop and corners.
	 */
	private fun ImageView.loadContentImage(previewUrl: String?) {
		val requestOptions = RequestOptions()
			.transform(CenterCrop(), RoundedCorners(6.toPx()))

		Glide.with(context)
			.load(previewUrl)
			.transition(DrawableTransitionOptions.withCrossFade(500))
			.apply(requestOptions)
			.error(Glide.with(context).load(R.drawable.login_background).apply(requestOptions))
			.into(this)
	}

	/**
	 * Circle-crops the topic logo; on failure it shows topic_empty_avatar with the same circle
	 * crop.
	 */
	private fun ImageView.loadAvatar(post: Post?) {
		val requestOptions = RequestOptions.circleCropTransform()

		Glide.with(context)
			.load(post?.topicLogoUrl)
			.apply(requestOptions)
			.error(Glide.with(context).load(R.drawable.topic_empty_avatar).apply(requestOptions))
			.into(this)
	}

	private fun showLikes(postId: Long, likes: Likes) {
		bindLikeButton(likes.userVote)
		bindLikesCounter(likes)

		// Returning false lets the touch continue to the click and long-click handling.
		viewBinding.likeTextview.setOnTouchListener { _, event ->
			// A copy: the system reuses the event once it is dispatched.
			lastTouchEvent = MotionEvent.obtain(event)
			false
		}
		viewBinding.likeTextview.setOnClickListener { postClickListener.onReactionClick(postId, likes) }
		// The callback's Boolean is returned, so the listener decides whether the long click is
		// consumed.
		viewBinding.likeTextview.setOnLongClickListener { postClickListener.onReactionLongClick(it, lastTouchEvent, postId, likes.externalId) }
	}

	/**
	 * Where ReactionFactory returns null for the vote, the plain like text and the thumb-up icon
	 * are used; the text colour always comes from ReactionFactory.
	 */
	private fun bindLikeButton(userVote: Likes.ReactionType?) {
		with(viewBinding.likeTextview) {
			text = context.getString(ReactionFactory.getReactionName(userVote) ?: R.string.like)
			setCompoundDrawablesWithIntrinsicBounds(ReactionFactory.getReactionImage(userVote) ?: R.drawable.feed_post_thumb_up, 0, 0, 0)
			setTextColor(ContextCompat.getColor(context, ReactionFactory.getReactionTextColorRes(userVote)))
		}
	}

	/**
	 * Shows one icon per iconsVotes entry, up to three: with two entries, icons 1 and 2 are
	 * visible and icon 3 is hidden. Counter text: no others and no vote gives like_post; no others
	 * with a vote gives you; 5 others and no vote gives 5; 5 others with a vote gives you_and
	 * followed by 5.
	 */
	private fun bindLikesCounter(likes: Likes) {
		listOf(viewBinding.reactionImage1, viewBinding.reactionImage2, viewBinding.reactionImage3)
			.forEachIndexed { i, view ->
				view.setVisibility((likes.iconsVotes?.size ?: 0) > i)
				// An icon whose entry has no image keeps the resource it showed before.
				ReactionFactory.getReactionImage(likes.iconsVotes?.getOrNull(i))?.let { view.setImageResource(it) }
			}
		viewBinding.likesCounterTextview.text =
			if (likes.countWithoutUser == 0) {
				viewBinding.root.context.getString(
					if (likes.userVote == null) R.string.like_post else R.string.you
				)
			} else {
				if (likes.userVote == null) likes.countWithoutUser.toString()
				else viewBinding.root.context.getString(R.string.you_and) + likes.countWithoutUser
			}

	}

	/**
	 * With no entry point the group is hidden and a tap does nothing; the post id is read from
	 * data at tap time.
	 */
	private fun bindEntryPoint(data: MessengerEntryPoint?) {
		viewBinding.discussGroup.setVisibility(data != null)
		viewBinding.discussInChatButton.text = data?.text ?: ""
		viewBinding.discussInChatButton.setOnClickListener { view ->
			data?.let {
				postClickListener.onEntryPointClick(view, it, this.data?.id)
			}
		}
	}

}
