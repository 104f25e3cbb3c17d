/*
 * Hosts the feed screen: onViewCreated builds a FeedPresenter and attaches it to the view
 * lifecycle, and the presenter renders back through the FeedView methods here (person header,
 * homework and schedule tiles, feed list, progress and errors). Clicks from the feed's holders
 * arrive through the listener interfaces this class implements and mostly become NavController
 * navigations, most of them logged first. Two outside sources also reach it: a homework-status
 * broadcast from elsewhere in the app, forwarded to the presenter while a view exists, and
 * EventBus sign-in events for VK and OK, which resend the last ranking share after a successful
 * login. The binding is nulled in onDestroyView, and the methods that read it return early without
 * it.
 */
package ru.jaltatec.app.ui.main.sections.feed.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.jaltatec.app.BuildConfig
import ru.jaltatec.app.MainNavigationGraphDirections
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.CoreFragment
import ru.jaltatec.app.core.networking.models.Attachment
import ru.jaltatec.app.core.networking.models.Likes
import ru.jaltatec.app.core.networking.models.MessengerEntryPoint
import ru.jaltatec.app.core.networking.models.Rating
import ru.jaltatec.app.core.networking.models.TopicFeed
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.FeedReport
import ru.jaltatec.app.core.networking.responses.FeedTitleWithAction
import ru.jaltatec.app.core.networking.responses.ImportantWork
import ru.jaltatec.app.core.networking.responses.Post
import ru.jaltatec.app.core.networking.responses.RankingPlacesWrapper
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.networking.responses.UserFeedResponse
import ru.jaltatec.app.core.networking.wrappers.FeedTeacherLessonComment
import ru.jaltatec.app.core.openUrl
import ru.jaltatec.app.core.setVisibility
import ru.jaltatec.app.core.utils.ContextPersonProvider
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.databinding.FragmentFeedBinding
import ru.jaltatec.app.databinding.ItemAshyqWidgetBinding
import ru.jaltatec.app.ui.main.general.ContextPersonInteraction
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.RemoteMainRepository
import ru.jaltatec.app.ui.main.sections.daybook.data.DateWrapper
import ru.jaltatec.app.ui.main.sections.feed.ashyq.AshyqActivity
import ru.jaltatec.app.ui.main.sections.feed.data.FeedChatsWrapperF2fChat
import ru.jaltatec.app.ui.main.sections.feed.data.FeedProVersion
import ru.jaltatec.app.ui.main.sections.feed.presenters.FeedPresenter
import ru.jaltatec.app.ui.main.sections.feed.repositories.RemoteFeedRepository
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedAdapter
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedImportantWorksWrapperHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedInnerScrollableHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedTopicInvitationHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.RankingPlacesViewHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.RatingViewHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.RecentMarksWrapperHolder
import ru.jaltatec.app.ui.main.sections.grades.data.ActivePageWrapper
import ru.jaltatec.app.ui.main.sections.post.views.adapters.PostViewHolder
import ru.jaltatec.app.ui.main.sections.rating.OkLoginEvent
import ru.jaltatec.app.ui.main.sections.rating.VkLoginEvent
import ru.jaltatec.app.ui.main.sections.rating.helpers.RankingPlaceMapper
import ru.jaltatec.app.ui.main.sections.rating.helpers.RatingShareHelper
import ru.jaltatec.app.ui.main.sections.rating.view.LoginEvent
import ru.jaltatec.app.ui.main.sections.rating.view.VkShareDialogFragment

/**
 * The feed tab: the selected person (tap to switch), today's homework and lessons, and the feed items; each item's
 * click opens the screen it belongs to.
 */
class FeedFragment : CoreFragment(R.layout.fragment_feed), FeedView,
    FeedImportantWorksWrapperHolder.ImportantWorkClickListener, RecentMarksWrapperHolder.ClickListener,
    RankingPlacesViewHolder.ClickListener, RatingViewHolder.ClickListener, FeedTopicInvitationHolder.ClickListener,
    PostViewHolder.PostClickListener, VkShareDialogFragment.ShareClickListener {

    companion object {
        /**
         * Action of the homework-status broadcast, shared by the sender below and the receiver
         * registered in onViewCreated.
         */
        private const val BROADCAST_HOMEWORK_STATUS = "ru.jaltatec.app.feed.HOMEWORK_STATUS"
        private const val BROADCAST_ARG_COMPLETED = "completed"

        /** Tells the feed that a homework was ticked as done (or not) elsewhere. */
        fun broadcastHomeworkStatusChanged(context: Context, completed: Boolean) {
            // setPackage limits delivery to this app; the receiver exists only between
            // onViewCreated and onDestroyView, so a broadcast sent while the feed has no view does
            // not reach it.
            context.sendBroadcast(
                Intent(BROADCAST_HOMEWORK_STATUS).setPackage(context.packageName).putExtra(BROADCAST_ARG_COMPLETED, completed)
            )
        }
    }

    /**
     * Readable from outside but assigned only in onViewCreated; reading it before the first view
     * is created throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: FeedPresenter
        private set
    /**
     * One helper serves all three share channels.
     */
    private val shareHelper = RatingShareHelper()
    /**
     * The last ranking data sent to VK or OK, kept so that a sign-in event can send it again; null
     * until the first such share.
     */
    private var lastSharedRankingPlacesWrapper: RankingPlacesWrapper? = null
    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private var binding: FragmentFeedBinding? = null
    /**
     * Replaced in each onViewCreated and kept after onDestroyView, so showFeed and onReactionClick
     * work on it as long as a view was created once.
     */
    private lateinit var adapter: FeedAdapter

    private val homeworkStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra reads as false, that is, not completed.
            presenter.onHomeworkStatusChanged(intent.getBooleanExtra(BROADCAST_ARG_COMPLETED, false))
        }
    }

    /**
     * EventBus registration follows the fragment, not its view, so a sign-in result that arrives
     * while the view is being recreated is still handled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the VK/OK sign-in results RatingShareHelper posts; unregistered in onDestroy
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A local non-null copy is used for setup, while the field is what the render methods
        // check later.
        val binding = FragmentFeedBinding.bind(view).also { binding = it }
        val component = DnevnikApp.dnevnikAppComponent
        // The payment state is read once, when the adapter is built; later feeds update it through
        // adapter.paid in showFeed.
        adapter = FeedAdapter(component.subscriptionStateProvider().paymentState, this)
        with(binding) {
            feedRecyclerView.adapter = adapter
            feedRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Inner lists report their visible cards only when scrolling stops, not on
                    // every scroll frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) checkInnerVisibleItems()
                }
            })
            swipeRefreshLayout.setOnRefreshListener {
                Log.logViewAction(this@FeedFragment, swipeRefreshLayout)
                // The pull-to-refresh spinner stays on until displayProgress(false) turns it off.
                presenter.refresh()
            }
            personPanel.setOnClickListener {
                Log.logViewAction(this@FeedFragment, it)
                (activity as? ContextPersonInteraction)?.showSelectPersonDialog()
            }
            whereChildrenContainer.setOnClickListener {
                Log.logViewAction(this@FeedFragment, it)
                navigate(MainNavigationGraphDirections.actionGlobalKidTrackerGraph())
            }
            // Both state tiles open the daybook at today, via a null timestamp.
            itemFeedHomeworkState.root.setOnClickListener { openDayBook(null) }
            itemFeedScheduleState.root.setOnClickListener { openDayBook(null) }
            // The build flag is read as text: String.toBoolean() is true only for "true" in any
            // letter case, so any other value leaves the widget out.
            if (BuildConfig.ASHYQ_ENABLED.toBoolean()) {
                ItemAshyqWidgetBinding.inflate(layoutInflater, containerAshyq, true).root
                    .setOnClickListener { AshyqActivity.open(requireContext()) }
            }
        }
        // Registered before presenter is assigned below; onReceive is dispatched on the main
        // thread, so it cannot run until onViewCreated has returned with presenter set. Not
        // exported, so only this app can deliver the broadcast.
        ContextCompat.registerReceiver(
            requireContext(), homeworkStatusReceiver, IntentFilter(BROADCAST_HOMEWORK_STATUS),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // A new presenter for each view, so presenter state does not carry over from one view to
        // the next.
        presenter = FeedPresenter(
            RemoteFeedRepository(), RemoteMainRepository(), component.settingsRepository(), component.retryManager(),
            component.subscriptionStateProvider(), ContextPersonProvider,
        )
        // The view's lifecycle is handed over, matching the lifetime of the binding.
        presenter.onAttachView(this, viewLifecycleOwner.lifecycle)
    }

    override fun onDestroyView() {
        // Must stay paired with the registration in onViewCreated: unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        requireContext().unregisterReceiver(homeworkStatusReceiver)
        binding = null
        super.onDestroyView()
    }

    override fun showPerson(person: ContextPerson, otherPerson: ContextPerson?, isChild: Boolean) {
        val binding = binding ?: return
        binding.personNameTextView.text = person.firstName ?: person.fullName
        loadAvatar(person, binding.currentAvatarImageView)
        // With no other person the second avatar is only hidden, keeping whatever image it showed
        // before.
        binding.secondAvatarImageView.setVisibility(otherPerson != null)
        otherPerson?.let { loadAvatar(it, binding.secondAvatarImageView) }
        binding.whereChildrenContainer.setVisibility(isChild)
        binding.whereChildrenTextView.text = getString(R.string.find_out_where_s_are_now, person.firstName.orEmpty())
    }

    private fun loadAvatar(person: ContextPerson, imageView: ImageView) {
        val options = RequestOptions.circleCropTransform()
        // When loading the avatar URL fails, a letter avatar made from the initials is shown
        // instead, cropped to a circle like the photo.
        Glide.with(imageView).load(person.avatarUrl).apply(options)
            .error(Glide.with(imageView).load(LetterAvatar.createAvatar(imageView.context, person.initials)).apply(options))
            .into(imageView)
    }

    override fun showFeed(items: List<FeedItem>, paid: Boolean) {
        showState(null)
        adapter.paid = paid
        // The callback runs once the diff has been applied; posting the check lets the
        // RecyclerView lay out the new rows first, so inner lists report what is really on screen.
        adapter.submitList(items) { binding?.feedRecyclerView?.post { checkInnerVisibleItems() } }
    }

    override fun showEmptyFeed() {
        // Clearing the rows leaves only the state text visible.
        adapter.submitList(emptyList())
        showState(getString(R.string.feed_empty))
    }

    override fun showFeedError(throwable: Throwable) {
        throwable.printStackTrace()
        adapter.submitList(emptyList())
        // The throwable's message fills the formatted error text, or the unknown-error text when
        // it has none.
        showState(getString(R.string.feed_loading_error, throwable.message ?: getString(R.string.unknown_error)))
    }

    private fun showState(text: String?) {
        // Found through view rather than binding; without a view the call does nothing.
        val stateView = view?.findViewById<TextView>(R.id.feedStateTextView) ?: return
        stateView.text = text
        // A null text hides the state line, which is how showFeed clears an earlier empty or error
        // message.
        stateView.setVisibility(text != null)
    }

    override fun showStates(homeworkState: UserFeedResponse.HomeworkState?, scheduleState: UserFeedResponse.ScheduleState?) {
        val binding = binding ?: return
        // The panel hides only when both states are null, and the divider shows only when both are
        // present.
        binding.statePanel.setVisibility(homeworkState != null || scheduleState != null)
        binding.itemFeedHomeworkState.root.setVisibility(homeworkState != null)
        binding.itemFeedScheduleState.root.setVisibility(scheduleState != null)
        binding.scheduleStateDivider.setVisibility(homeworkState != null && scheduleState != null)
        homeworkState?.let {
            binding.itemFeedHomeworkState.homeworkStateTextView.text =
                getString(R.string.feed_homework_state, it.completed, it.total)
        }
        scheduleState?.let {
            binding.itemFeedScheduleState.scheduleStateTextView.text =
                resources.getQuantityString(R.plurals.feed_lessons_today, it.lessonsCount, it.lessonsCount)
        }
    }

    override fun displayProgress(show: Boolean) {
        val binding = binding ?: return
        // The full-screen progress is only for a first load: not during a swipe refresh, which has
        // its own spinner, and not once rows exist. For example, a refresh with 10 rows shown and
        // show true keeps it hidden.
        binding.fragmentProgress.setVisibility(show && !binding.swipeRefreshLayout.isRefreshing && adapter.itemCount == 0)
        // Hiding progress also ends a pull-to-refresh spinner; showing it never starts one.
        if (!show) binding.swipeRefreshLayout.isRefreshing = false
    }

    override fun showError(error: Throwable) {
        error.printStackTrace()
        Toast.makeText(context, error.message ?: getString(R.string.unknown_error), Toast.LENGTH_LONG).show()
    }

    /** The inner lists (important works) report the cards now on screen. */
    private fun checkInnerVisibleItems() {
        val recyclerView = binding?.feedRecyclerView ?: return
        // Only rows attached on screen are checked, not every item in the adapter.
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            // Each inner list gets its row's adapter position plus one, so the row at position 3
            // reports as 4.
            if (holder is FeedInnerScrollableHolder) holder.checkVisibleItems(recyclerView, holder.absoluteAdapterPosition + 1)
        }
    }

    override fun feedItemClick(feedItem: FeedItem?, view: View?, pos: Int?) {
        view?.let { Log.logViewAction(this, it) }
        // Item types without a branch do nothing. A teacher comment opens the day of its
        // startTime, then of its date, and today when its content is missing.
        when (feedItem) {
            is RecentMark -> openMarkDetails(feedItem, view)
            is ImportantWork -> openDayBook(feedItem.date)
            is FeedTeacherLessonComment -> openDayBook(feedItem.content?.startTime ?: feedItem.content?.date)
            is FeedTitleWithAction -> openDayBook(null)
            is FeedReport -> navigate(
                MainNavigationGraphDirections.actionGlobalGradesGraph().setActivePage(ActivePageWrapper(2))
            )
            is RankingPlacesWrapper -> navigate(MainNavigationGraphDirections.actionGlobalRatingDetails())
            is FeedProVersion -> navigate(MainNavigationGraphDirections.actionGlobalPaymentScreen(name))
            is FeedChatsWrapperF2fChat -> feedItem.chatInfo?.let { openChat(it.jid) }
            is Post -> navigate(FeedFragmentDirections.actionFeedFragmentToPostDetailsFragment(feedItem))
            else -> Unit
        }
    }

    /** The mark's progress ring moves to the details screen when the holder named it for the transition. */
    private fun openMarkDetails(mark: RecentMark, view: View?) {
        // Without a selected person the tap does nothing; a missing personId or group id is passed
        // as 0.
        val person = presenter.person ?: return
        // Only a ring that has a transition name is shared; otherwise navigation goes ahead
        // without extras.
        val ring = view?.findViewById<View>(R.id.progress)?.takeIf { it.transitionName != null }
        val extras = ring?.let { FragmentNavigator.Extras.Builder().addSharedElement(it, it.transitionName).build() }
        navigate(
            FeedFragmentDirections.actionFeedFragmentToMarkDetailsFragment(person.personId ?: 0, person.group?.id ?: 0, mark),
            extras
        )
    }

    /** The daybook at the day of the timestamp (seconds), or at today. */
    private fun openDayBook(timestamp: Long?) {
        // Seconds become milliseconds for DateWrapper, so 86 400 becomes 86 400 000; a null
        // timestamp leaves the date argument unset.
        navigate(MainNavigationGraphDirections.actionGlobalDaybookGraph().setDate(timestamp?.let { DateWrapper(it * 1000) }))
    }

    private fun openChat(jid: String) = navigate(MainNavigationGraphDirections.actionGlobalChatDetails(jid))

    /**
     * The one route for all navigation here; findNavController throws IllegalStateException when
     * the fragment is not inside a NavHostFragment.
     */
    private fun navigate(directions: NavDirections, extras: Navigator.Extras? = null) {
        val navController = NavHostFragment.findNavController(this)
        if (extras != null) navController.navigate(directions, extras) else navController.navigate(directions)
    }

    override fun onItemVisible(holder: RecyclerView.ViewHolder, globalPosition: Int, position: Int, itemCount: Int?) {
        // Logged as global:inner:count, with a missing count written as 0, for example 4:2:7.
        Log.logViewActionManual(this, requireContext(), "ImportantWorkVisible", "$globalPosition:$position:${itemCount ?: 0}")
    }

    override fun onImportantWorkWriteTeacherClick(view: View, messengerEntryPoint: MessengerEntryPoint, lessonId: Long?) {
        Log.logViewAction(this, view)
        // An entry point without a jid opens nothing, though the tap is still logged.
        messengerEntryPoint.jid?.let { openChat(it) }
    }

    override fun onSellingPushClick(view: View) {
        Log.logViewAction(this, view)
        navigate(MainNavigationGraphDirections.actionGlobalPaymentScreen(name))
    }

    override fun onShareClick(data: RankingPlacesWrapper) {
        // Every channel is logged before its share starts, whatever the share's outcome.
        logShare(data, RatingShareHelper.Channel.Other)
        shareHelper.share(requireContext(), data)
    }

    /** VK posts what its confirmation sends (onShareSubmitClicked). */
    override fun onShareWithVkClick(data: RankingPlacesWrapper) {
        logShare(data, RatingShareHelper.Channel.Vk)
        // The dialog gets this fragment as its listener, so its confirmation comes back to
        // onShareSubmitClicked.
        VkShareDialogFragment(data, this).show(childFragmentManager, VkShareDialogFragment::class.java.simpleName)
    }

    override fun onShareWithOkClick(data: RankingPlacesWrapper) {
        logShare(data, RatingShareHelper.Channel.Ok)
        shareWithOk(data)
    }

    private fun logShare(data: RankingPlacesWrapper, channel: RatingShareHelper.Channel) =
        Log.logRatingShare(requireContext(), javaClass, RankingPlaceMapper.map(data), channel.name)

    /** Kept so that a successful sign-in (the login events) repeats the share. */
    private fun shareWithOk(data: RankingPlacesWrapper) {
        // Stored before the helper runs, so a login event raised by this share finds the data to
        // send again.
        lastSharedRankingPlacesWrapper = data
        shareHelper.shareWithOk(requireActivity(), data)
    }

    override fun onShareSubmitClicked(rankingPlacesWrapper: RankingPlacesWrapper) {
        // Stored too, so a VK sign-in event can submit the same data again.
        lastSharedRankingPlacesWrapper = rankingPlacesWrapper
        shareHelper.shareWithVk(requireActivity(), rankingPlacesWrapper)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OkLoginEvent) {
        // After a successful OK sign-in the stored data is shared again, and with none stored
        // nothing happens; any other state shows the sharing-cancelled text as an error toast.
        if (event.state == LoginEvent.State.Success) lastSharedRankingPlacesWrapper?.let { shareWithOk(it) }
        else showError(Throwable(getString(R.string.sharing_cancelled)))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VkLoginEvent) {
        // A VK success goes through onShareSubmitClicked, which stores the data again before
        // sharing.
        if (event.state == LoginEvent.State.Success) lastSharedRankingPlacesWrapper?.let { onShareSubmitClicked(it) }
        else showError(Throwable(getString(R.string.sharing_cancelled)))
    }

    override fun onDetailsClick(view: View, data: Rating?) {
        navigate(MainNavigationGraphDirections.actionGlobalRatingDetails())
    }

    /**
     * Both answers to a topic invitation are left to the presenter.
     */
    override fun onTopicInvitationJoinClick(topics: List<TopicFeed>) = presenter.onTopicInvitationJoin(topics)

    override fun onTopicInvitationRefuseClick() = presenter.onTopicInvitationRefuse()

    override fun onLogTopicClick() = Log.logViewActionManual(this, requireContext(), "TopicInvitation", "topic")

    override fun onAttachmentClick(attachment: Attachment) {
        // Attachments without a file link are ignored.
        attachment.fileLink?.let { requireActivity().openUrl(it) }
    }

    override fun onPostMenuClick(view: View, data: Post?) {
        data?.let { navigate(FeedFragmentDirections.actionFeedFragmentToPostDetailsFragment(it)) }
    }

    override fun onEntryPointClick(view: View, data: MessengerEntryPoint, postId: Long?) {
        Log.logViewAction(this, view)
        data.jid?.let { openChat(it) }
    }

    /** Reactions are set on the post's own screen. */
    override fun onReactionClick(postId: Long, likes: Likes) {
        // The post is looked up by id in the adapter's current list; if it is no longer listed,
        // the tap has no effect.
        adapter.currentList.filterIsInstance<Post>().firstOrNull { it.id == postId }
            ?.let { navigate(FeedFragmentDirections.actionFeedFragmentToPostDetailsFragment(it)) }
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    override fun onReactionLongClick(view: View, event: MotionEvent?, postId: Long, externalId: String?): Boolean = false

    override fun onPostImageClick(previewUrl: String) = requireActivity().openUrl(previewUrl)
}
