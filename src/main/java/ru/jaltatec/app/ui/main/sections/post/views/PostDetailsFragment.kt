/*
 * Shows one post with its body, attachments, reactions and comment thread, and lets the user
 * comment, react and unsubscribe. The presenter drives the screen: the fragment hands it the
 * navigation argument and user actions, and the presenter calls back the PostDetailsView methods
 * with posts, comments, likes, progress and errors. Every callback reaches views only through the
 * nullable viewBinding, which is set in onViewCreated and cleared in onDestroyView, so calls
 * arriving without a view do nothing. The presenter must be injected in onCreate before
 * onViewCreated attaches it, and the views are set up before the post is passed to the presenter.
 */
package ru.jaltatec.app.ui.main.sections.post.views

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.children
import androidx.core.view.updatePadding
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.github.pgreze.reactions.ReactionPopup
import com.google.android.material.snackbar.Snackbar
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.common.AdRequest

import javax.inject.Inject

import ru.jaltatec.app.R
import ru.jaltatec.app.core.doOnApplyWindowInsets
import ru.jaltatec.app.core.getReactionsConfig
import ru.jaltatec.app.core.hideKeyBoard
import ru.jaltatec.app.core.nonConfigurationInstance
import ru.jaltatec.app.core.openUrl
import ru.jaltatec.app.core.setTextOrHide
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.toPx
import ru.jaltatec.app.core.di.components.AdsDetailsScreenComponent
import ru.jaltatec.app.core.di.components.DaggerAdsDetailsScreenComponent
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.Attachment
import ru.jaltatec.app.core.networking.models.Likes
import ru.jaltatec.app.core.networking.models.PostComment
import ru.jaltatec.app.core.networking.responses.Post
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.utils.ReactionFactory
import ru.jaltatec.app.databinding.FragmentPostDetailsBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedAdapter
import ru.jaltatec.app.ui.main.sections.post.presenters.PostDetailsPresenter
import ru.jaltatec.app.ui.main.sections.post.views.adapters.LoadMoreCommentsViewHolder
import ru.jaltatec.app.ui.main.sections.post.views.adapters.ShowPrevViewHolder
import ru.jaltatec.app.ui.main.sections.post.views.adapters.decoration.PostCommentItemDecoration

class PostDetailsFragment :
    CoreFragment(R.layout.fragment_post_details),
    PostDetailsView,
    LoadMoreCommentsViewHolder.ClickListener,
    ShowPrevViewHolder.ClickListener {

    @Inject
    lateinit var presenter: PostDetailsPresenter
    private var viewBinding: FragmentPostDetailsBinding? = null
    override val name: String = "PostDetailsScreen"
    /**
     * The comments adapter is created with the fragment and gets the fragment as its listener,
     * which is how the load-more and show-previous holders report clicks here.
     */
    private val commentsAdapter = FeedAdapter(true, this)

    /**
     * The Dagger component is built from the application context through the
     * nonConfigurationInstance delegate; it is null if that context is null.
     */
    private val component: AdsDetailsScreenComponent? by nonConfigurationInstance {
        context.applicationContext?.let {
            DaggerAdsDetailsScreenComponent.factory().create(it)
        }
    }

    private val args: PostDetailsFragmentArgs by navArgs()

    /**
     * Returns the activity instead of a nullable context, so context is non-null in every callback
     * here; it throws IllegalStateException if the fragment is not attached.
     */
    override fun getContext(): Context = requireActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before onViewCreated uses presenter. If component is null,
        // presenter stays uninitialised and its first use throws
        // UninitializedPropertyAccessException.
        component?.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding = FragmentPostDetailsBinding.bind(view)
        // The view is attached to the presenter with the view lifecycle's owner before any
        // presenter call below.
        presenter.onAttachView(this, lifecycle)
        viewBinding?.apply {
            postCommentsSwipeRefresh?.apply {
                setOnRefreshListener {
                    Log.logViewAction(this@PostDetailsFragment, this)
                    presenter.reloadComments()
                }
            }
        }
        initViews()
        // Runs last so every view the presenter may call back into is already bound and
        // configured.
        presenter.handlePost(args.newPost)
    }


    private fun initViews() {

        viewBinding?.apply {
            commentSendView.apply {
                setOnSendClickListener {
                    // The text is read when the button is tapped, not when the listener is set.
                    presenter.sendComment(commentSendView.text)
                    Log.logViewAction(this@PostDetailsFragment, it)
                }
                // Turns the attach action off, so this comment box only sends text.
                displayAttachAction(false)
            }
            postCommentsRecyclerView.apply {
                adapter = commentsAdapter
                addItemDecoration(PostCommentItemDecoration())
            }
            commentSendView.setHint(R.string.write_comment)
            initToolbar(postDetailsToolbar)

            // Keep the toolbar below the status bar and the content above the navigation bar
            postDetailsToolbar.doOnApplyWindowInsets { v, insets, _ ->
                v.updatePadding(top = insets.systemWindowInsetTop)
            }
            postDetailsFragmentRoot.doOnApplyWindowInsets { v, insets, _ ->
                v.updatePadding(bottom = insets.systemWindowInsetBottom)
            }

            bannerView.apply {
                setAdUnitId("YOUR_AD_UNIT_ID")
                // The ad unit and a flexible 320 by 250 size are set here, but no ad is requested
                // until initBanner runs.
                setAdSize(AdSize.flexibleSize(320, 250))
            }
        }
    }

    /**
     * Wires the toolbar's menu handling, title and back navigation, then gives ids to the
     * toolbar's generated child views.
     */
    private fun initToolbar(toolbar: Toolbar) {
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.actionUnsubscribe -> {
                    presenter.clubUnsubscribe()
                }
            }
            // Returning false reports the item as not consumed, so other menu handling can still
            // see the click.
            false
        }
        toolbar.apply {
            title = getString(R.string.post_details_title)
            setNavigationIcon(R.drawable.ic_arrow_back_wild_gray)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // This runs after the title and navigation icon are set, because those calls create the
        // TextView and ImageButton children. Only children still without an id get
        // toolbarBackButton or toolbarTitle, so they can later be found by those ids.
        toolbar.children.forEach {
            if (it.id == View.NO_ID) {
                when (it) {
                    is ImageButton -> {
                        it.id = R.id.toolbarBackButton
                    }
                    is TextView -> {
                        it.id = R.id.toolbarTitle
                    }
                }
            }
        }
    }

    /**
     * Fills the header, body, attachments and preview image from the post. It may be called more
     * than once, so each step replaces earlier content.
     */
    override fun showPost(post: Post) {
        viewBinding?.apply {
            val requestOptions = RequestOptions.circleCropTransform()
            postTitleTextView.text = post.title
            postCreatorTextView.text = post.authorName ?: ""
            dateTextView.text =
                DateFormat.dateFromTimestamp(post.createdDateTime?.toLong(), "dd MMM, HH:mm")
            // If the topic logo fails to load, the fallback is the local empty avatar with the
            // same circle crop.
            Glide.with(this@PostDetailsFragment)
                .load(post.topicLogoUrl).error(Glide.with(this@PostDetailsFragment).load(R.drawable.topic_empty_avatar).apply(requestOptions))
                .apply(requestOptions)
                .into(avatarImageView)
            setTextViewHTML(bodyTextView, post.text ?: "")
            displayAttachments(post.namedAttachments ?: emptyList(), filesContainer)
            // The preview image is hidden when previewUrl is null or empty. A tap opens the same
            // URL through the activity.
            contentImageView.setVisibility(!post.previewUrl.isNullOrEmpty())
            loadContentImage(post.previewUrl, contentImageView)
            contentImageView.setOnClickListener {
                post.previewUrl?.let {
                    activity?.openUrl(it)
                }
            }
            // setTextOrHide receives null when commentsCount is null.
            postCommentCountTextView.setTextOrHide(post.commentsCount?.toString())
            // The unsubscribe menu is inflated only when allowed and not already present, so
            // repeated showPost calls do not add the item twice.
            if (post.unsubscribeIsPossible == true && postDetailsToolbar.menu.findItem(R.id.actionUnsubscribe) == null) {
                viewBinding?.postDetailsToolbar?.inflateMenu(R.menu.post_details)
            }
        }
    }

    /**
     * Puts a ClickableSpan over the URLSpan's exact range with its flags, then removes the
     * URLSpan, so a tapped link opens through activity.openUrl instead of the span's own handling.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                activity?.openUrl(span.url)
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    /**
     * Parses the HTML in legacy mode and makes each link span clickable before showing the text.
     */
    private fun setTextViewHTML(view: TextView, html: String) {
        val sequence: CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val strBuilder = SpannableStringBuilder(sequence)
        // The spans are collected into an array first, so replacing them in the loop does not
        // change the collection being iterated.
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)

        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        // trim drops leading and trailing whitespace, such as newlines left after block tags. It
        // returns a subsequence of the builder, which keeps the spans.
        view.text = strBuilder.trim()
        // LinkMovementMethod is what sends taps to the ClickableSpans; without it the links show
        // but do nothing.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun disableSendingView() {
        viewBinding?.commentSendView?.visibility = View.GONE
    }

    override fun enableSendingView() {
        viewBinding?.apply {
            commentSendView.visibility = View.VISIBLE
            commentSendView.displaySendAction(true)
        }
    }

    private fun loadContentImage(url: String?, imageView: ImageView) {
        // The corner radius is 6 converted by toPx. CenterCrop is listed before RoundedCorners, so
        // corners are rounded on the cropped image.
        val radius = 6.toPx()
        val requestOptions = RequestOptions()
            .transform(
                CenterCrop(),
                RoundedCorners(radius)
            )

        // The new image fades in over 500 ms.
        val drawableTransitionOptions = DrawableTransitionOptions.withCrossFade(500)

        Glide.with(imageView.context)
            .load(url)
            .transition(drawableTransitionOptions)
            .apply(requestOptions)
            .into(imageView)
    }

    /**
     * Removes old views first, so calling this again replaces the list rather than adding to it.
     * Each attachment becomes one TextView labelled name, dot, extension: fileName "report" with
     * extension "pdf" shows "report.pdf".
     */
    private fun displayAttachments(files: List<Attachment>, container: ViewGroup) {
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)
        for (attachment in files) {
            val attachmentView = inflater
                .inflate(R.layout.item_post_attachment, container, false)
                    as TextView
            attachmentView.text = attachment.fileName
                .plus(".")
                .plus(attachment.extension)
            attachmentView.setOnClickListener { onAttachmentClick(attachment) }

            container.addView(attachmentView)
        }
    }

    private fun onAttachmentClick(attachment: Attachment) {
        // Taps do nothing for an attachment without fileLink.
        attachment.fileLink?.let {
            activity?.openUrl(it)
        }
    }

    override fun feedItemClick(feedItem: FeedItem, view: View, pos: Int?) {}

    override fun showPostComments(items: List<FeedItem>) {
        // A new list is built on every call, so the adapter never gets the same list instance
        // twice.
        val list = mutableListOf<FeedItem>()
        list.addAll(items)
        commentsAdapter.submitList(list)
        // Receiving comments turns the send action back on.
        viewBinding?.commentSendView?.displaySendAction(true)
    }

    /**
     * Redraws the like button and counter and replaces the tap and long-press handlers. The new
     * handlers capture this likes and postId, so later taps use the latest state.
     */
    override fun showLikes(likes: Likes, postId: Long) {
        initFBReactionPopup(likes, postId)
        displayLikeButton(likes)
        displayLikesCounter(likes)

        viewBinding?.likeTextview?.setOnClickListener {
            if (likes.externalId != null) {
                // A tap toggles: with no current vote it sends Like, and with any existing
                // reaction it sends null to remove it. With a null externalId the tap does nothing
                // and logs nothing.
                val reactionType = if (likes.userVote == null) {
                    Likes.ReactionType.Like
                } else {
                    null
                }
                presenter.onLikeClick(likes.externalId, reactionType)

                if (reactionType == null)
                    Log.logLike(
                        context,
                        this@PostDetailsFragment,
                        "click_unlike",
                        null,
                        postId
                    )
                else
                    Log.logLike(
                        context,
                        this@PostDetailsFragment,
                        "click_like",
                        reactionType,
                        postId
                    )
            }
        }
    }

    /**
     * Holds a copy of the last touch on the like button so the long-press handler can place the
     * reaction popup.
     */
    private var lastTouchEvent: MotionEvent? = null

    private fun initFBReactionPopup(likes: Likes, postId: Long) {
        // Negative positions mean nothing was picked and are ignored. Other positions are mapped
        // through ReactionFactory to a reaction type.
        val reactionSelectedListener: (Int) -> Boolean = {
            if (it >= 0) {
                onReactionSelected(likes, ReactionFactory.getReactionByPosition(it), postId)
            }
            true
        }

        // Only the popup opening, a true state, is logged, not its closing.
        val popupStateChangeListener: (Boolean) -> Unit = {
            if (it)
                Log.logLike(
                    context,
                    this@PostDetailsFragment,
                    "view_reactions",
                    null,
                    postId
                )
        }

        val popup = ReactionPopup(
            context,
            requireContext().getReactionsConfig(),
            reactionSelectedListener,
            popupStateChangeListener
        )

        // A long-click listener gets no MotionEvent. This remembers the latest touch so the popup
        // can be placed from it (a copy: the system reuses the event), and returns false so
        // normal click and long-click handling still runs.
        viewBinding?.likeTextview?.setOnTouchListener { _, event ->
            lastTouchEvent = MotionEvent.obtain(event)
            false
        }

        // Passes the stored touch to the popup, then clears it so a long press with no fresh touch
        // does not reuse an old one. Returning true consumes the long press, so the tap handler
        // does not also fire.
        viewBinding?.likeTextview?.setOnLongClickListener { v ->
            lastTouchEvent?.let { popup.onTouch(v, it) }
            lastTouchEvent = null
            true
        }
    }

    /**
     * Sends the picked reaction only when externalId is present, but logs click_reaction either
     * way.
     */
    fun onReactionSelected(likes: Likes, reaction: Likes.ReactionType, postId: Long) {
        likes.externalId?.let {
            presenter.onLikeClick(it, reaction)
        }
        Log.logLike(
            context,
            this@PostDetailsFragment,
            "click_reaction",
            reaction,
            postId
        )
    }

    private fun displayLikeButton(likes: Likes) {
        viewBinding?.apply {
            // With no user vote, or one ReactionFactory cannot name, the button falls back to the
            // plain like text and the thumb-up icon.
            likeTextview.setText(
                ReactionFactory.getReactionName(likes.userVote)
                    ?.let { context.getString(it) } ?: context.getString(R.string.like)
            )
            likeTextview.setCompoundDrawablesWithIntrinsicBounds(
                ReactionFactory.getReactionImage(likes.userVote) ?: R.drawable.feed_post_thumb_up,
                0,
                0,
                0
            )
            likeTextview.setTextColor(
                ContextCompat.getColor(
                    context,
                    ReactionFactory.getReactionTextColorRes(likes.userVote)
                )
            )
        }
    }

    private fun displayLikesCounter(likes: Likes) {
        viewBinding?.apply {
            // Up to three reaction icons are shown, one for each of the first entries: with two
            // entries, images 1 and 2 are visible and image 3 is hidden. With a null list the
            // images keep their previous state.
            likes.iconsVotes?.let { reactions ->
                reactionImage1.setVisibility(reactions.isNotEmpty())
                ReactionFactory.getReactionImage(reactions.getOrNull(0))?.let {
                    reactionImage1.setImageResource(it)
                }

                reactionImage2.setVisibility(reactions.size >= 2)
                ReactionFactory.getReactionImage(reactions.getOrNull(1))?.let {
                    reactionImage2.setImageResource(it)
                }

                reactionImage3.setVisibility(reactions.size >= 3)
                ReactionFactory.getReactionImage(reactions.getOrNull(2))?.let {
                    reactionImage3.setImageResource(it)
                }
            }

            // The first two branches handle a zero count, so the third is reached only with a
            // nonzero count and a user vote. Examples: count 0 with no vote shows like_post; 0
            // with a vote shows you; 4 with a vote shows you_and followed by 4; 4 with no vote
            // shows 4.
            likesCounterTextview.text = when {
                likes.countWithoutUser == 0 && likes.userVote == null -> {
                    context.getString(R.string.like_post)
                }
                likes.countWithoutUser == 0 && likes.userVote != null -> {
                    context.getString(R.string.you)
                }
                likes.countWithoutUser == 0 || likes.userVote != null -> {
                    context.getString(R.string.you_and) + likes.countWithoutUser
                }
                else -> {
                    likes.countWithoutUser.toString()
                }
            }
        }
    }

    override fun hideLoadingProgress() {
        viewBinding?.postCommentsSwipeRefresh?.isRefreshing = false
    }

    override fun showLoadingProgress() {
        viewBinding?.postCommentsSwipeRefresh?.isRefreshing = true
    }

    override fun clearInput() {
        viewBinding?.commentSendView?.clearInput()
    }

    /**
     * Uses the throwable's message, or unknown_error when it has none. Nothing is shown if the
     * view is gone.
     */
    override fun showError(throwable: Throwable) {
        val message = throwable.message ?: getString(R.string.unknown_error)
        viewBinding?.apply {
            Snackbar.make(postDetailsFragmentRoot, message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showLoadingError(throwable: Throwable) {
        showError(throwable)
    }

    override fun showSendingError(message: Int) {
        // The string resource is resolved now and wrapped so it goes through the same snackbar
        // path.
        showError(Throwable(getString(message)))
    }

    /**
     * Locks the input while a comment is being sent; hideSendingProgress reverses both steps.
     */
    override fun showSendingProgress() {

        viewBinding?.apply {
            commentSendView.apply {
                disableView()
                displaySendProgress(true)
            }
        }
    }

    override fun hideSendingProgress() {
        viewBinding?.apply {
            commentSendView.displaySendProgress(false)
            commentSendView.enableView()
        }
    }

    /**
     * Any exception from scrolling is printed and swallowed.
     */
    override fun scrollToLastMessage(position: Int) {
        try {
            viewBinding?.postCommentsRecyclerView?.scrollToPosition(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun hideKeyboard() {
        // Closes the input's popup first, then hides the keyboard for whatever view has focus, if
        // any.
        viewBinding?.commentSendView?.dismissPopup()
        activity?.currentFocus?.let { activity?.hideKeyBoard(it) }
    }

    /**
     * Passes the clicked holder and comment on, so the presenter knows which thread to expand.
     */
    override fun onShowPreviousClick(
        holder: RecyclerView.ViewHolder,
        comment: PostComment,
        view: View
    ) {
            presenter.onLoadMoreSecondaryCommentsClick(holder, comment)
            Log.logViewAction(this, view)
    }

    override fun onLoadMoreCommentsClick(view: View) {
        presenter.loadMorePrimaryComments(false)
        Log.logViewAction(this, view)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This adds the same post_details menu to the host's options menu, separate from the one
        // inflated on the toolbar.
        inflater.inflate(R.menu.post_details, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun showSuccessUnsubscribe() {
        // Stops the fragment from contributing its options menu once the unsubscribe has
        // succeeded, and takes the item off the toolbar's own menu.
        setHasOptionsMenu(false)
        viewBinding?.postDetailsToolbar?.menu?.removeItem(R.id.actionUnsubscribe)
        // The confirmation dialog is shown only while the fragment has an activity.
        activity?.let {
            AlertDialog.Builder(it)
                .setMessage(R.string.success_unsubscribe_message)
                .setPositiveButton(R.string.close) { di, _ ->
                    di.dismiss()
                }.show()
        }
    }

    /**
     * Shows the already-unsubscribed message for any failure; the throwable is not read.
     */
    override fun showUnsubscribeError(throwable: Throwable) {
        activity?.let {
            AlertDialog.Builder(it)
                .setMessage(R.string.already_unsubscribed_message)
                .setPositiveButton(R.string.ok) { di, _ ->
                    di.dismiss()
                }.show()
        }
    }

    override fun displayProgress(visibility: Boolean) {
    }

    /**
     * An ad is requested only when the banner is shown. When hidden, the banner is set to GONE and
     * nothing is loaded.
     */
    override fun initBanner(hideBanner: Boolean) {
        viewBinding?.apply {
            if (!hideBanner) {
                bannerView.visibility = View.VISIBLE
                val adRequest = AdRequest.Builder().build()
                bannerView.loadAd(adRequest)

            } else {
                bannerView.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        // The binding is dropped before the view is destroyed, so later presenter callbacks find
        // null and skip their view work.
        viewBinding = null
        super.onDestroyView()
    }
}
