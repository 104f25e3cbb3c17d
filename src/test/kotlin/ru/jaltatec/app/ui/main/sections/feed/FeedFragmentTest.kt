/*
 * Robolectric tests of FeedFragment against a fresh backend, signed in as a parent with two
 * children, 2101 and 2102. Each test clears the new-content indicators and resets the app-wide
 * context person, because both outlive a test. The fragment is then hosted in a plain
 * AppCompatActivity or reached through MainActivity. recordingNavController lets tests read the
 * current destination and back-stack arguments after a click. holder scrolls the feed to the first
 * matching item and waits for its view holder, because only laid-out positions have views.
 */
package ru.jaltatec.app.ui.main.sections.feed

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavHostController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.yandex.mobile.ads.banner.BannerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import ru.jaltatec.app.R
import ru.jaltatec.app.core.getCurrentNavigationFragment
import ru.jaltatec.app.core.networking.responses.ContextPerson
import ru.jaltatec.app.core.networking.responses.FeedMarksWrapper
import ru.jaltatec.app.core.networking.responses.Post
import ru.jaltatec.app.core.networking.responses.RecentMark
import ru.jaltatec.app.core.utils.ContextPersonProvider
import ru.jaltatec.app.core.utils.NewContentIndicators
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.recordingNavController
import ru.jaltatec.app.selectPerson
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.texts
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.MainActivity
import ru.jaltatec.app.ui.main.sections.daybook.data.DateWrapper
import ru.jaltatec.app.ui.main.sections.feed.data.FeedChatsWrapperF2fChat
import ru.jaltatec.app.ui.main.sections.feed.views.FeedFragment
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedAdapter
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarksWrapper
import ru.jaltatec.app.ui.main.sections.grades.data.ActivePageWrapper
import ru.jaltatec.app.ui.main.sections.post.views.adapters.PostViewHolder
import ru.jaltatec.chat.data.ChatInfo
import ru.lifesgood.ringprogress.ThreeWayProgressView
import ru.ok.android.sdk.Odnoklassniki

/** Native graphics: avatars of letters are sized by real text metrics. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedFragmentTest {
    private lateinit var backend: Backend
    private lateinit var fragment: FeedFragment
    private lateinit var navController: NavHostController
    /**
     * A getter, so each use asks the app component again rather than keeping an instance across
     * tests.
     */
    private val settings get() = DnevnikApp.dnevnikAppComponent.settingsRepository()

    @Before
    fun setUp() {
        backend = startBackend()
        signIn("parent", "parent123", account = true)
        // The indicators hold new marks and posts from earlier tests; clearing them lets the badge
        // checks start from empty.
        NewContentIndicators.clearAllIndicators()
        // the app-wide person outlives a test: start from the one the app would choose
        ContextPersonProvider.updateContextPerson(person(2101), true)
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * Fails the test when the signed-in user's context has no person with this id.
     */
    private fun person(id: Long) = settings.userContext.contextPersons!!.first { it.personId == id }

    /** The feed fragment of the person, in a plain activity. */
    private fun host(personId: Long) {
        // The person is selected before the fragment exists, so its first load is already for that
        // person.
        selectPerson(person(personId))
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        fragment = FeedFragment()
        controller.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /** The feed of the person, loaded, with the app's navigation graph. */
    private fun openFeed(personId: Long = 2101) {
        host(personId)
        // The controller takes the fragment's view, so it is set up only after commitNow has
        // created that view.
        navController = recordingNavController(fragment.requireContext(), fragment.requireView())
        // Both conditions are needed: items can be present while a refresh is still running and
        // about to replace them.
        idleUntil { adapter.itemCount > 0 && !view<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    private val recycler get() = view<RecyclerView>(R.id.feedRecyclerView)
    private val adapter get() = recycler.adapter as FeedAdapter

    /** The shown holder of the first item that matches, scrolled to. */
    private fun holder(match: (FeedItem) -> Boolean): View {
        // indexOfFirst gives -1 when nothing matches; the assert then fails and prints the current
        // list.
        val position = adapter.currentList.indexOfFirst(match)
        assertTrue("no such item in ${adapter.currentList}", position >= 0)
        recycler.scrollToPosition(position)
        // scrollToPosition creates the holder only after a layout pass, hence the wait before the
        // non-null !!.
        idleUntil { recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * reified lets the type check run on the item, as in holderOf<Post>().
     */
    private inline fun <reified T : FeedItem> holderOf() = holder { it is T }

    private fun destination() = navController.currentDestination!!.id
    /**
     * Both !! fail the test when no navigation has happened or the destination got no arguments.
     */
    private fun argument(name: String) = navController.currentBackStackEntry!!.arguments!!.get(name)

    private fun backToFeed() {
        // Pops back to feedFragment and keeps it on top, so the next click in a test starts from
        // the feed again.
        navController.popBackStack(R.id.feedFragment, false)
    }

    @Test
    fun feedShowsTheSelectedPersonsItems() {
        openFeed()

        assertEquals("Данияр", view<TextView>(R.id.personNameTextView).text)
        assertEquals(View.VISIBLE, view<View>(R.id.secondAvatarImageView).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.whereChildrenContainer).visibility)
        assertTrue(view<TextView>(R.id.homeworkStateTextView).text.startsWith("Домашние задания на сегодня"))
        // A set is compared, so the test checks which kinds appear, not their count or order.
        val kinds = adapter.currentList.map { it.getViewType() }.toSet()
        assertEquals(
            setOf(
                FeedItem.ViewType.FEED_TITLE, FeedItem.ViewType.FEED_SUBTITLE, FeedItem.ViewType.FEED_RECENT_MARKS,
                FeedItem.ViewType.FEED_REPORT, FeedItem.ViewType.FEED_RATING, FeedItem.ViewType.RANKING_PLACES,
                FeedItem.ViewType.FEED_TITLE_WITH_ACTION, FeedItem.ViewType.FEED_IMPORTANT_WORKS,
                FeedItem.ViewType.FEED_TEACHER_COMMENT, FeedItem.ViewType.FEED_TOPIC_INVITATION,
                FeedItem.ViewType.FEED_POST, FeedItem.ViewType.FEED_MARKS, FeedItem.ViewType.FEED_PRO_VERSION,
                FeedItem.ViewType.BANNER_ADS,
            ), kinds
        )
        assertTrue(texts(holder { it.getViewType() == FeedItem.ViewType.FEED_TEACHER_COMMENT })
            .contains("Повторите формулы сокращённого умножения"))
        assertTrue(texts(holderOf<Post>()).contains("Весенняя ярмарка"))
        // the post's row recycled for a post without likes shows none of the first post's likes
        val postHolder = recycler.getChildViewHolder(holderOf<Post>()) as PostViewHolder
        // A copy of the first post with another id and likes=null is bound into the same holder,
        // so any like views left from the first binding would still be shown.
        postHolder.applyData((adapter.currentList.first { it is Post } as Post).copy(id = 90009, likes = null), false)
        assertFalse(postHolder.viewBinding.likeTextview.isShown || postHolder.viewBinding.likesCounterTextview.isShown)
        // the unpaid user sees the marks of the week without their subjects, and an ad
        assertTrue(texts(holder { it.getViewType() == FeedItem.ViewType.FEED_RECENT_MARKS }).contains("Текущая"))
        // loadCount reports how many times the banner was asked to load; binding the ad row asks
        // exactly once.
        assertEquals(1, (holder { it.getViewType() == FeedItem.ViewType.BANNER_ADS }
            .findViewById<BannerAdView>(R.id.banner_view)).loadCount)
        // the marks given earlier, under day headers
        val earlier = holderOf<FeedMarksWrapper>().findViewById<RecyclerView>(R.id.recentMarksRecyclerView)
        assertEquals(3, earlier.adapter!!.itemCount)
        // Three items with one item decoration: the earlier marks and their day headers.
        assertEquals(1, earlier.itemDecorationCount)
    }

    @Test
    fun pullToRefreshReloadsTheFeed() {
        openFeed()
        // The new post is written straight into the backend's data; it can reach the list only
        // through a fresh load.
        backend.data.getAsJsonArray("feedPosts").add(JsonObject().apply {
            addProperty("id", 90003); addProperty("schoolId", 401); addProperty("title", "Олимпиада")
            addProperty("text", "Итоги"); addProperty("authorName", "Завуч"); addProperty("hoursAgo", 1)
            addProperty("commentsCount", 0); addProperty("likes", 0); add("viewedBy", com.google.gson.JsonArray())
        })

        val swipe = view<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // SwipeRefreshLayout exposes no call to trigger its listener, so the private mListener
        // field is read by reflection; isRefreshing is set first, as a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { adapter.currentList.any { it is Post && it.title == "Олимпиада" } }

        assertTrue(adapter.currentList.any { it is Post && it.title == "Олимпиада" })
        // After the reload the fragment clears the spinner itself.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun marksOpenTheirDetails() {
        openFeed()
        // a new mark (big card) of the week
        val row = holder { it.getViewType() == FeedItem.ViewType.FEED_RECENT_MARKS }
            .findViewById<RecyclerView>(R.id.recentMarksRecyclerView)
        // The first card opens markDetailsFragment with the RecentMark whose first mark is 60001
        // and with the person's id.
        row.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(R.id.markDetailsFragment, destination())
        assertEquals(60001L, (argument("recentMark") as RecentMark).firstMark!!.id)
        assertEquals(2101L, argument("personId"))
        backToFeed()

        // its offer of push notifications leads to the payment screen
        row.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.enablePush).performClick()
        assertEquals(R.id.paymentFragment, destination())
        backToFeed()

        // the rings: the share of the class's marks in the subject as good as the mark (algebra's 5 and 4s: 3 of 4;
        // russian's 3: 1 of 2, a small card)
        fun ring(position: Int): ThreeWayProgressView {
            // Cards further along the inner list need their own scroll and layout pass before
            // their holder exists.
            row.scrollToPosition(position)
            idleUntil { row.findViewHolderForAdapterPosition(position) != null }
            return row.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.progress)
        }
        // The transition name carries the mark id, here 60001.
        assertEquals("singleMarkProgress60001", ring(0).transitionName)
        assertEquals(75f, ring(0).firstWayPercent)
        assertEquals(50f, ring(2).firstWayPercent)

        // a mark given earlier
        val earlier = holderOf<FeedMarksWrapper>().findViewById<RecyclerView>(R.id.recentMarksRecyclerView)
        earlier.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A mark from the earlier list opens its details with id 60004.
        assertEquals(60004L, (argument("recentMark") as RecentMark).getItemId())
    }

    @Test
    fun itemsOpenTheScreensTheyBelongTo() {
        openFeed()
        val works = holder { it.getViewType() == FeedItem.ViewType.FEED_IMPORTANT_WORKS }
            .findViewById<RecyclerView>(R.id.importantWorksRecyclerView)
        // The inner list lays out its children only after the outer holder is bound, so its first
        // holder is awaited.
        idleUntil { works.findViewHolderForAdapterPosition(0) != null }
        works.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(R.id.weeklyDayBookFragment, destination())
        // The important work lies ahead, so its date is later than now; the teacher comment
        // further down is checked for a past date.
        assertTrue((argument("date") as DateWrapper).date > System.currentTimeMillis())
        backToFeed()
        works.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.writeTeacherButton).performClick()
        // writeTeacherButton passes the teacher's chat jid to the chat screen.
        assertEquals("teacher-2201@chat.school", argument("jid"))
        backToFeed()

        holder { it.getViewType() == FeedItem.ViewType.FEED_REPORT }.performClick()
        // The report opens grades on the page ActivePageWrapper(2).
        assertEquals(ActivePageWrapper(2), argument("activePage"))
        backToFeed()
        holder { it.getViewType() == FeedItem.ViewType.FEED_TITLE_WITH_ACTION }.findViewById<View>(R.id.action).performClick()
        assertEquals(R.id.weeklyDayBookFragment, destination())
        backToFeed()
        holder { it.getViewType() == FeedItem.ViewType.FEED_PRO_VERSION }.findViewById<View>(R.id.knowMoreButton).performClick()
        assertEquals(R.id.paymentFragment, destination())
        backToFeed()
        holder { it.getViewType() == FeedItem.ViewType.RANKING_PLACES }.performClick()
        assertEquals(R.id.ratingDetails, destination())
        backToFeed()
        holder { it.getViewType() == FeedItem.ViewType.FEED_RATING }.findViewById<View>(R.id.ratingContainer).performClick()
        assertEquals(R.id.ratingDetails, destination())
        backToFeed()
        holder { it.getViewType() == FeedItem.ViewType.FEED_TEACHER_COMMENT }.performClick()
        assertTrue((argument("date") as DateWrapper).date < System.currentTimeMillis())
        backToFeed()
        holderOf<Post>().performClick()
        assertEquals(90001L, (argument("newPost") as Post).id)
        backToFeed()
        view<View>(R.id.whereChildrenContainer).performClick()
        assertEquals(R.id.childrenPositionFragment, destination())
        backToFeed()
        view<View>(R.id.item_feed_schedule_state).performClick()
        assertEquals(R.id.weeklyDayBookFragment, destination())
        backToFeed()

        // showFeed swaps the whole list for one personal-chat item built from chat(); clicking it
        // opens chatDetails with that jid.
        fragment.showFeed(listOf(FeedChatsWrapperF2fChat(chat("teacher-2203@chat.school"))), false)
        idleUntil { adapter.currentList.size == 1 }
        holderOf<FeedChatsWrapperF2fChat>().performClick()
        assertEquals(R.id.chatDetails, destination())
        assertEquals("teacher-2203@chat.school", argument("jid"))
    }

    /**
     * A minimal personal ChatInfo with no avatar, teacher or unread messages; only its jid is
     * checked after navigation.
     */
    private fun chat(jid: String) = object : ChatInfo {
        override val jid = jid
        override val name = "Иванова Анна Сергеевна"
        override val shortName = "Анна Иванова"
        override val avatar: String? = null
        override val avatarBackground: String? = null
        override val irrelevant: Boolean? = null
        override val type = ChatInfo.Type.Personal.name
        override val classTeacher: String? = null
        override var unreadMessagesCount = 0
        override val isKicked: Boolean? = null
        override val initials = "АИ"
        override fun isGroupChat() = false
        override fun isPersonalChat() = true
    }

    @Test
    fun rankingPlacesAreSharedToTheChooserVkAndOkAndTheMainScreenHandsOnTheirSignIns() {
        selectPerson(person(2101))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The main activity starts the feed through its nav host, so the test waits until the
        // current navigation fragment is a FeedFragment with a view.
        idleUntil { (activity.supportFragmentManager.getCurrentNavigationFragment() as? FeedFragment)?.view != null }
        fragment = activity.supportFragmentManager.getCurrentNavigationFragment() as FeedFragment
        idleUntil { adapter.itemCount > 0 && !view<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        // The holder is looked up on each call, because a share flow may rebind the row between
        // clicks.
        val button = { id: Int -> holder { it.getViewType() == FeedItem.ViewType.RANKING_PLACES }.findViewById<View>(id) }
        val started = shadowOf(activity)

        button(R.id.shareButton).performClick()
        // nextStartedActivity returns null when the queue is empty, which ends the sequence, so
        // first fails if no chooser was started.
        val chooser = generateSequence { started.nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        // the places by subject of the rating screen
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_SUBJECT)!!
            .contains("1 место по предмету «Алгебра»,\n5 место по предмету «Русский язык»,\n6 место по предмету «Физика»."))

        // OK with no account: its sign-in, whose token comes back through the main screen, then the post
        button(R.id.shareOkButton).performClick()
        // The first activity started for a result is the sign-in; answering RESULT_OK with an
        // access_token lets the share go on, and the next one queued is the post.
        started.receiveResult(started.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("access_token", "ok-token"))
        val post = started.nextStartedActivityForResult.intent
        assertEquals(Odnoklassniki.ACTION_POST, post.action)
        assertTrue(post.getStringExtra("attachment")!!.contains("Алгебра"))

        // VK: the confirmation, then (no account) its sign-in, whose cancel is told
        button(R.id.shareVkButton).performClick()
        idleUntil { fragment.childFragmentManager.findFragmentByTag("VkShareDialogFragment")?.view != null }
        // sendButton confirms in the dialog; with no account a sign-in is started, and its
        // RESULT_CANCELED with no data produces the cancel toast.
        fragment.childFragmentManager.findFragmentByTag("VkShareDialogFragment")!!.requireView().findViewById<View>(R.id.sendButton).performClick()
        started.receiveResult(started.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Публикация отменена", ShadowToast.getTextOfLatestToast())
        // the main screen leaves no feed behind on the event bus
        controller.pause().stop().destroy()
    }

    @Test
    fun topicInvitationIsJoinedWithTheTickedTopicsOrRefused() {
        val invitations = backend.data.getAsJsonArray("feedTopicInvitations")
        // deepCopy gives the second invitation its own object, so the change to its description
        // and the later answer do not touch the first.
        invitations.add(invitations[0].asJsonObject.deepCopy().apply { addProperty("description", "Подпишитесь на спортивные секции") })
        openFeed()
        val invitation = { holder { it.getViewType() == FeedItem.ViewType.FEED_TOPIC_INVITATION } }
        (invitation().findViewById<android.view.ViewGroup>(R.id.topicsContainer).getChildAt(1) as CheckBox).isChecked = true
        invitation().findViewById<View>(R.id.joinInvitationButton).performClick()
        // The answered invitation leaves the list, so one invitation remains.
        idleUntil { adapter.currentList.count { it.getViewType() == FeedItem.ViewType.FEED_TOPIC_INVITATION } == 1 }
        assertEquals("[82]", invitations[0].asJsonObject["joined"].toString())

        // joining with nothing ticked refuses
        invitation().findViewById<View>(R.id.joinInvitationButton).performClick()
        idleUntil { adapter.currentList.none { it.getViewType() == FeedItem.ViewType.FEED_TOPIC_INVITATION } }
        assertTrue(invitations[1].asJsonObject["answered"].asBoolean)
        // With nothing ticked the second invitation is marked answered and joined stays an empty
        // array.
        assertEquals("[]", invitations[1].asJsonObject["joined"].toString())
    }

    @Test
    fun switchingPersonShowsTheOtherChildsFeed() {
        openFeed()
        // The fragment follows the app-wide person change on its own; mark 60101 belongs to the
        // second child's feed.
        ContextPersonProvider.updateContextPerson(person(2102))
        idleUntil { adapter.currentList.any { it is FeedRecentMarksWrapper && it.recentMarks!![0].content!!.getItemId() == 60101L } }

        assertEquals("Мариям", view<TextView>(R.id.personNameTextView).text)
        assertTrue(texts(holder { it is FeedRecentMarksWrapper }).contains("5"))
        assertFalse(adapter.currentList.any { it.getViewType() == FeedItem.ViewType.FEED_TOPIC_INVITATION })
    }

    @Test
    fun shownNewMarksAndPostsAreViewedAndLeaveTheBadges() {
        val api = DnevnikApp.dnevnikAppComponent.dnevnikApi()
        // Before the feed is shown, marks 60001 and 60002 count as new for person 2101.
        assertEquals(listOf(60001L, 60002L), api.getIsNewContentIds(token = settings.accessToken, personId = 2101, schoolId = 401, groupId = 301).blockingGet().marks)
        openFeed()
        // Viewing is reported to the backend asynchronously, so the test waits until the first
        // post records a viewer.
        idleUntil { backend.data.getAsJsonArray("feedPosts")[0].asJsonObject["viewedBy"].asJsonArray.size() > 0 }

        val newContent = api.getIsNewContentIds(token = settings.accessToken, personId = 2101, schoolId = 401, groupId = 301).blockingGet()
        assertEquals(emptyList<Long>(), newContent.marks)
        assertEquals(emptyList<Long>(), newContent.posts)
        idleUntil { NewContentIndicators.newMarks.value!!.isEmpty() }
        // the other child's new mark stays new until her feed is shown
        assertEquals(listOf(60101L), api.getIsNewContentIds(token = settings.accessToken, personId = 2102, schoolId = 401, groupId = 302).blockingGet().marks)
    }

    @Test
    fun homeworkTickedInTheDaybookCountsInTheStatePanel() {
        openFeed()
        val before = view<TextView>(R.id.homeworkStateTextView).text.toString()
        // The same broadcast the daybook sends when homework is ticked, with completed=true.
        FeedFragment.broadcastHomeworkStatusChanged(fragment.requireContext(), true)
        idleUntil { view<TextView>(R.id.homeworkStateTextView).text.toString() != before }

        val done = Regex("выполнено (\\d+)").find(before)!!.groupValues[1].toInt()
        val total = Regex("из (\\d+)").find(before)!!.groupValues[1].toInt()
        // The count goes up by one and is capped at the total: "выполнено 1 из 3" becomes 2 из 3,
        // while 3 из 3 stays 3.
        assertTrue(view<TextView>(R.id.homeworkStateTextView).text.contains("выполнено ${minOf(done + 1, total)} из $total"))
    }

    @Test
    fun emptyFeedAndServerErrorShowTheirState() {
        // Removing every feed key and the class ratings leaves the backend with nothing to put in
        // the feed.
        backend.data.keySet().filter { it.startsWith("feed") || it == "ratingClasses" }.forEach { backend.data.remove(it) }
        host(2101)
        val state = view<TextView>(R.id.feedStateTextView)
        idleUntil { state.visibility == View.VISIBLE }
        assertEquals("В ленте пока ничего нет", state.text)

        // a person who is not the user's: the server refuses
        ContextPersonProvider.updateContextPerson(ContextPerson(personId = 2111, userId = 1011, firstName = "Асель",
            group = ContextPerson.Group(301)))
        idleUntil { state.text.contains("Нет доступа") }
        assertEquals("Не удалось загрузить ленту: Нет доступа", state.text)
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun paidUserSeesNoAdsNorOffer() {
        // Marking user 1001 as paid changes what the backend returns for the feed that is opened
        // next.
        backend.paidUsers.add(1001L)
        openFeed()

        assertTrue(adapter.currentList.none { it.getViewType() in setOf(FeedItem.ViewType.BANNER_ADS, FeedItem.ViewType.FEED_PRO_VERSION) })
        assertTrue(texts(holder { it.getViewType() == FeedItem.ViewType.FEED_RECENT_MARKS }).contains("Алгебра"))
        // the class rating as the rating screen has it
        val rating = holder { it.getViewType() == FeedItem.ViewType.FEED_RATING }
        assertEquals("5", rating.findViewById<TextView>(R.id.place).text)
        // Place 5, up one from the week before.
        assertEquals("На 1 выше, чем неделю назад", rating.findViewById<TextView>(R.id.statusTextView).text)
    }

    @Test
    fun signedInUserSeesTheBottomBarAndTheFeed() {
        // No person is selected here, so the person set in setUp, 2101, is the one shown.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = { activity.supportFragmentManager.getCurrentNavigationFragment() as? FeedFragment }
        // The ?: 0 keeps polling while the nav host has not yet created the feed or its adapter.
        idleUntil { (feed()?.view?.findViewById<RecyclerView>(R.id.feedRecyclerView)?.adapter?.itemCount ?: 0) > 0 }

        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertEquals(View.VISIBLE, bottomBar.visibility)
        assertEquals(R.id.feed_navigation_graph, bottomBar.selectedItemId)
        assertEquals("Данияр", feed()!!.requireView().findViewById<TextView>(R.id.personNameTextView).text)
    }
}
