/*
 * Robolectric tests of the post details screen against a local test backend whose JSON data the
 * tests read and edit directly. Each test signs in and selects the user's first person. It then
 * either clicks the post in the feed under the main navigation graph, or fetches the feed itself
 * and passes the chosen post as navigation arguments to a PostDetailsFragment in a plain activity.
 * The view helpers all go through the fragment field. The row helpers idle the main looper and
 * read each laid-out comment row as one joined string, so assertions match text rather than view
 * positions. The tall screen qualifier keeps every comment row laid out, which these helpers
 * depend on.
 */
package ru.jaltatec.app.ui.main.sections.post

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.os.LocaleListCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Backend
import com.google.gson.JsonObject
import com.yandex.mobile.ads.banner.BannerAdView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.FeedPostElement
import ru.jaltatec.app.core.networking.responses.Post
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.selectPerson
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.texts
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.feed.views.FeedFragment
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedAdapter
import ru.jaltatec.app.ui.main.sections.post.presenters.PostPipeline
import ru.jaltatec.app.ui.main.sections.post.views.PostDetailsFragment
import ru.jaltatec.app.ui.main.sections.post.views.PostDetailsFragmentArgs

/** A tall screen: the post and its whole comments list are laid out at once; native graphics for the feed's letter avatars. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2400dp")
class PostDetailsTest {
    private lateinit var backend: Backend
    /**
     * Assigned by openPost or by the feed test, and read by every view helper, so it has to be set
     * before view, rows or text are called.
     */
    private lateinit var fragment: PostDetailsFragment
    /**
     * A getter, so each use reads the repository from the app component as the latest sign-in left
     * it.
     */
    private val settings get() = DnevnikApp.dnevnikAppComponent.settingsRepository()

    @Before
    fun setUp() {
        backend = startBackend()
        // MainActivity sets the app's language; dates are formatted in it
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("ru-RU"))
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /** Signed in (the user's own id comes with the sign-in), the user's first person selected. */
    private fun signInWithFirstPerson(login: String, password: String) {
        signIn(login, password, account = true)
        // The !! fails at once if the sign-in loaded no context persons.
        selectPerson(settings.userContext.contextPersons!!.first())
    }

    private fun newActivity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme goes on the instance before setup() runs onCreate, which inflates with it.
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    /** The feed's post as the feed serves it, its details shown in a plain activity. */
    private fun openPost(login: String = "parent", password: String = "parent123", id: Long = 90001) {
        signInWithFirstPerson(login, password)
        // The feed is fetched with the stored token, group id and person id, and blockingGet waits
        // for the backend; a missing group or id ends in a NullPointerException from the !!
        // operators.
        val feed = DnevnikApp.dnevnikAppComponent.dnevnikApi()
            .getUserFeed(settings.accessToken, settings.selectedPerson!!.group!!.id!!, settings.selectedPerson!!.personId!!).blockingGet()
        // Only post elements with content are kept, and first throws if no post has the requested
        // id, which defaults to 90001.
        val post = feed.feed!!.filterIsInstance<FeedPostElement>().mapNotNull { it.content }.first { it.id == id }
        fragment = PostDetailsFragment().apply { arguments = PostDetailsFragmentArgs.Builder(post).build().toBundle() }
        newActivity().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The test starts only after comments have arrived and the refresh indicator has stopped,
        // so later row reads see a settled list.
        idleUntil { comments.adapter!!.itemCount > 0 && !view<SwipeRefreshLayout>(R.id.postCommentsSwipeRefresh).isRefreshing }
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)
    private val comments get() = view<RecyclerView>(R.id.postCommentsRecyclerView)
    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** The comments list's rows as shown, one text per row. */
    private fun rows(): List<String> {
        // Idling first lets pending adapter updates be laid out before the children are counted.
        shadowOf(Looper.getMainLooper()).idle()
        // childCount covers only laid-out rows, so a row pushed off screen would be missing from
        // this list.
        return (0 until comments.childCount).map { texts(comments.getChildAt(it)).joinToString(" ") }
    }

    /**
     * Returns the first row whose joined text contains the given text, and throws if no row does.
     */
    private fun row(text: String): View = (0 until comments.childCount).map { comments.getChildAt(it) }
        .first { texts(it).joinToString(" ").contains(text) }

    /** Runs the main looper's clock on (the like answer is shown after a delay) until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        // Ten seconds of wall-clock time at most. Each round moves the looper clock 50 ms and
        // sleeps 10 ms so background threads can post their answers, and the final assert fails if
        // the condition never held.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * Read live from the backend data on each call, so it shows the votes as they stand now.
     */
    private fun votes() = backend.data.getAsJsonArray("postVotes").map { it.asJsonObject }
    private fun dialogMessage(): String {
        // Waits until a dialog is showing, then reads its standard message view.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    @Test
    fun postCardInTheFeedOpensThePostWithItsFirstCommentsAndMarksItViewed() {
        signInWithFirstPerson("parent", "parent123")
        val activity = newActivity()
        // The host is made the primary navigation fragment, so it handles back presses and its
        // primary child is the graph's start screen.
        val host = NavHostFragment.create(R.xml.main_navigation_graph)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        // The cast fails if the start screen is not the feed.
        val feed = host.childFragmentManager.primaryNavigationFragment as FeedFragment
        val feedList = feed.requireView().findViewById<RecyclerView>(R.id.feedRecyclerView)
        idleUntil { (feedList.adapter as FeedAdapter).currentList.any { it is Post } }
        val position = (feedList.adapter as FeedAdapter).currentList.indexOfFirst { it is Post && it.id == 90001L }
        // RecyclerView binds only positions near the visible area, so the list scrolls to the post
        // and waits for its view holder before clicking it.
        feedList.scrollToPosition(position)
        idleUntil { feedList.findViewHolderForAdapterPosition(position) != null }
        feedList.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        // The click navigates, and the details screen becomes the host's primary child once its
        // view exists.
        idleUntil { (host.childFragmentManager.primaryNavigationFragment as? PostDetailsFragment)?.view != null }
        fragment = host.childFragmentManager.primaryNavigationFragment as PostDetailsFragment
        idleUntil { rows().any { it.contains("Ждём!") } }
        assertEquals("Весенняя ярмарка", text(R.id.postTitleTextView))
        assertEquals("9", text(R.id.postCommentCountTextView))
        // its preview, and its attached file, which opens
        assertEquals(View.VISIBLE, view<View>(R.id.contentImageView).visibility)
        view<ViewGroup>(R.id.filesContainer).getChildAt(0).also { assertEquals("Программа ярмарки.txt", (it as TextView).text) }.performClick()
        // Reading the started intent's URL fetches the file from the backend, which checks that
        // the link leads to the file's content.
        assertEquals("10:00 — открытие\n11:00 — выставка поделок", java.net.URL(shadowOf(activity).nextStartedActivity.dataString).readText())
        // the newest four comments (the newest two replies under the 5th), "load more" on top
        assertEquals(activity.getString(R.string.load_more_comments), rows().first())
        assertTrue(rows().any { it.contains("В 10:00.") } && rows().any { it.contains("Мы принесём свои.") })
        assertFalse(rows().any { it.contains("Во сколько начало?") || it.contains("Отлично!") })
        // Marking the post as viewed happens asynchronously. The id recorded is 2101, not the user
        // id 1001 that the vote tests expect.
        idleUntil { backend.data.getAsJsonArray("feedPosts")[0].asJsonObject.getAsJsonArray("viewedBy").size() > 0 }
        assertEquals(2101, backend.data.getAsJsonArray("feedPosts")[0].asJsonObject.getAsJsonArray("viewedBy")[0].asInt)
    }

    @Test
    fun loadMorePrependsOlderCommentsShowPreviousOpensRepliesAndRefreshStartsOver() {
        openPost()
        row(fragment.getString(R.string.load_more_comments)).performClick()
        idleUntil { rows().first().contains("Приглашаем всех на ярмарку!") }
        assertTrue(rows()[1].contains("Во сколько начало?"))
        assertFalse(rows().contains(fragment.getString(R.string.load_more_comments)))

        // The "previous replies" control is a child view of its row, so the click goes to that
        // view and not to the whole row.
        row(fragment.getString(R.string.show_previous_replies)).findViewById<View>(R.id.prevCommentsView).performClick()
        idleUntil { rows().any { it.contains("Отлично!") } }
        val replies = rows().dropWhile { !it.contains("Да, будет выставка поделок.") }
        val expected = listOf("Отлично!", "Мы принесём свои.", "Спасибо!")
        // zip stops at the shorter list, so this checks the three rows right after the parent
        // comment, in order.
        assertTrue(replies.drop(1).take(3).zip(expected).all { (row, reply) -> row.contains(reply) })
        assertFalse(rows().any { it.contains(fragment.getString(R.string.show_previous_replies)) })

        // pull to refresh: the first page again, with a comment added meanwhile
        backend.data.getAsJsonArray("postComments").add(com.google.gson.JsonParser.parseString(
            """{"id": 20, "postId": 90001, "parentId": 0, "authorId": 1004, "text": "Начинаем!", "hoursAgo": 0, "deleted": false}"""))
        val refresh = view<SwipeRefreshLayout>(R.id.postCommentsSwipeRefresh)
        // Reflection reads SwipeRefreshLayout's private listener field and calls onRefresh, as a
        // pull gesture would. This depends on the field name inside the library.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh reloads the first page, so the new comment comes last and the replies
        // expanded earlier are no longer shown.
        idleUntil { rows().last().contains("Начинаем!") && !refresh.isRefreshing }
        assertEquals(fragment.getString(R.string.load_more_comments), rows().first())
        assertFalse(rows().any { it.contains("В 10:00.") || it.contains("Отлично!") })
    }

    @Test
    fun aSentCommentAppearsAtTheEndAndTheCountGrows() {
        openPost()
        view<View>(R.id.sendButton).performClick()
        // The empty-message notice is searched in the window's root view because it is not inside
        // the fragment's own view.
        idleUntil { fragment.requireView().rootView.let { texts(it) }.contains(fragment.getString(R.string.message_cant_be_empty)) }

        view<EditText>(R.id.sendInput).setText("Приду с мамой")
        view<View>(R.id.sendButton).performClick()
        idleUntil { rows().last().contains("Приду с мамой") }
        assertTrue(rows().last().contains("Айгуль Сериковна"))
        // The count goes from 9 to 10 with the sent comment.
        assertEquals("10", text(R.id.postCommentCountTextView))
        assertEquals("", view<EditText>(R.id.sendInput).text.toString())
        assertEquals("Приду с мамой", backend.data.getAsJsonArray("postComments").last().asJsonObject.get("text").asString)
        // the post is shown again after sending, with a single "unsubscribe" item
        assertEquals(1, view<Toolbar>(R.id.postDetailsToolbar).menu.size())
    }

    @Test
    fun likeThenUnlikeChangesTheCounterBack() {
        openPost()
        assertEquals("4", text(R.id.likesCounterTextview))
        view<View>(R.id.likeTextview).performClick()
        // After the own like, the counter shows the "you and" text followed by the other likers'
        // count of 4, not a total of 5.
        waitFor { text(R.id.likesCounterTextview) == fragment.getString(R.string.you_and) + 4 }
        assertEquals(listOf("Like"), votes().map { it.get("vote").asString })
        assertEquals(fragment.getString(R.string.like), text(R.id.likeTextview))

        view<View>(R.id.likeTextview).performClick()
        waitFor { text(R.id.likesCounterTextview) == "4" }
        // Unliking deletes the vote from the backend instead of storing a different value.
        assertTrue(votes().isEmpty())
    }

    @Test
    fun aReactionChosenFromThePopupIsStored() {
        openPost()
        val like = view<View>(R.id.likeTextview)
        // A down event comes before the long click, as in a real press, and the reaction popup
        // then opens from the long click.
        like.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        like.performLongClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        (popup.contentView as ViewGroup).getChildAt(0).performClick()
        waitFor { votes().isNotEmpty() && text(R.id.likesCounterTextview) == fragment.getString(R.string.you_and) + 4 }
        assertFalse(popup.isShowing)
        val vote = votes().single()
        assertEquals(listOf(1001L, 90001L, "Like"), listOf(vote.get("userId").asLong, vote.get("postId").asLong, vote.get("vote").asString))
    }

    @Test
    fun unsubscribingShowsTheSuccessAndTakesTheItemAwayAndAClubLeftMeanwhileTheAlreadyUnsubscribedDialog() {
        openPost()
        val toolbar = view<Toolbar>(R.id.postDetailsToolbar)
        assertEquals(1, toolbar.menu.size())
        // left on another device while the post is open
        val members = backend.data.getAsJsonArray("postClubs")[0].asJsonObject.getAsJsonArray("members")
        // JsonArray.remove(JsonElement) removes the member by equality, as if the user had left
        // the club on another device.
        members.remove(com.google.gson.JsonPrimitive(1001L))
        // performIdentifierAction runs the menu item's action as a tap on it would.
        toolbar.menu.performIdentifierAction(R.id.actionUnsubscribe, 0)
        assertEquals(fragment.getString(R.string.already_unsubscribed_message), dialogMessage())
        ShadowDialog.getLatestDialog().dismiss()

        members.add(1001L)
        toolbar.menu.performIdentifierAction(R.id.actionUnsubscribe, 0)
        assertEquals(fragment.getString(R.string.success_unsubscribe_message), dialogMessage())
        assertFalse(members.map { it.asLong }.contains(1001L))
        // After a successful unsubscribe the item is gone from the toolbar menu.
        assertEquals(null, toolbar.menu.findItem(R.id.actionUnsubscribe))
    }

    @Test
    fun theBannerIsShownToUnpaidUsersOnlyAndLinksOpenInTheBrowser() {
        // The TestObserver subscribes before the screen opens, so it records every post the
        // pipeline emits from then on.
        val seen = PostPipeline.posts.test()
        openPost()
        val banner = view<BannerAdView>(R.id.banner_view)
        assertEquals(View.VISIBLE, banner.visibility)
        // loadCount 1: the banner asked for exactly one ad.
        assertEquals(1, banner.loadCount)
        // the preview opens its link
        view<View>(R.id.contentImageView).performClick()

        // paid, with the hiding experiment on: no banner, no ad asked for; the first screen's last answer (unpaid) is in first
        idleUntil { seen.values().any { it.isNew == false } }
        (backend.data.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("experiments")).add("ParentAppHidingAd")
        backend.paidUsers.add(1001L)
        // Signing in again reads the user's new paid state and the experiment added above.
        signInWithFirstPerson("parent", "parent123")
        idleUntil { settings.paymentState }
        // The new fragment gets the same post from the first fragment's arguments, so only the
        // payment state differs between the two screens.
        val post = fragment.requireArguments().let { PostDetailsFragmentArgs.fromBundle(it).newPost }
        fragment = PostDetailsFragment().apply { arguments = PostDetailsFragmentArgs.Builder(post).build().toBundle() }
        newActivity().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(View.GONE, view<BannerAdView>(R.id.banner_view).visibility)
        // loadCount 0: no ad was requested at all, the banner was not just hidden.
        assertEquals(0, view<BannerAdView>(R.id.banner_view).loadCount)
    }

    @Test
    fun aPupilReadsTheCommentsMessageAndCannotComment() {
        openPost("pupil", "pupil123")
        // The list holds exactly one row, the notice for pupils, and no comments.
        assertEquals(listOf(fragment.getString(R.string.comment_unavailable_for_students)), rows())
        assertEquals(View.GONE, view<View>(R.id.commentSendView).visibility)
    }

    @Test
    fun aCommentTheServerRefusesShowsTheSendingError() {
        openPost()
        // the post's event moved: the sign the app holds no longer matches
        backend.data.getAsJsonArray("feedPosts")[0].asJsonObject.addProperty("schoolId", 402)
        // Every group is moved to the same school as the post.
        backend.data.getAsJsonArray("groups").forEach { (it as JsonObject).addProperty("schoolId", 402) }
        view<EditText>(R.id.sendInput).setText("Привет")
        view<View>(R.id.sendButton).performClick()
        idleUntil { texts(fragment.requireView().rootView).contains(fragment.getString(R.string.sending_comment_error)) }
        // The refused comment is not added to the list, and the count stays at 9.
        assertFalse(rows().any { it.contains("Привет") })
        assertEquals("9", text(R.id.postCommentCountTextView))
    }
}
