/*
 * Robolectric tests of DayBookFragment and LessonDetailsActivity, each against a freshly started
 * backend and signed in as the pupil. Tests open the daybook in a plain themed activity,
 * optionally at a date sent as local-midnight millis, then read the screen through texts, which
 * walks only shown views. showsUntil idles until the wanted strings appear before asserting. rows
 * sees only children the RecyclerView has laid out, which the 3000dp-tall screen makes room for.
 * Clicks are checked through the shadow application's started activities, broadcasts, dialogs and
 * toasts.
 */
package ru.jaltatec.app.ui.main.sections.daybook

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.jaltatec.app.R
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.views.WeeklyView
import ru.jaltatec.app.idleUntil
import ru.jaltatec.app.signIn
import ru.jaltatec.app.startBackend
import ru.jaltatec.app.ui.main.sections.daybook.data.DateWrapper
import ru.jaltatec.app.ui.main.sections.daybook.views.DayBookFragment
import ru.jaltatec.app.ui.main.sections.daybook.views.LessonDetailsActivity
import ru.jaltatec.app.ui.payments.view.PaymentActivity

/** The daybook tab and the lesson screen of the stand-in pupil (person 2101, class 301). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class DayBookTest {
    private lateinit var backend: Backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The backend is started before signIn so the sign-in request has a server to reach;
        // tearDown stops it after each test.
        backend = startBackend()
        signIn("pupil", "pupil123")
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * The same conversion builds the fragment's date argument and the values compared with
     * WeeklyView.currentMillis, so both sides mean the day's local midnight.
     */
    private fun millis(date: LocalDate) = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** The daybook tab as the navigation opens it, with its optional date argument. */
    private fun openDayBook(date: LocalDate? = null): View {
        // The theme is set before setup() runs onCreate, because AppCompat widgets need an
        // AppCompat theme when they are inflated.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        // With no date the bundle holds null under "date"; theTabShowsTodaysLessonsWithHomework
        // checks that this opens today.
        val fragment = DayBookFragment().apply { arguments = bundleOf("date" to date?.let { DateWrapper(millis(it)) }) }
        // commitNow adds the fragment synchronously, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    /**
     * A hidden view drops its whole subtree; unlike View.texts, an empty shown TextView still adds
     * an empty string.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Only the attached child views are returned, not every adapter item, so a row that is not
     * laid out cannot be found.
     */
    private fun rows(root: View): List<View> = root.findViewById<RecyclerView>(R.id.homeWorkRecyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * first throws when no shown row contains the text.
     */
    private fun row(root: View, text: String) = rows(root).first { text in texts(it) }

    private fun showsUntil(root: View, vararg shown: String) {
        idleUntil { texts(root).containsAll(shown.toList()) }
        // The check is repeated after the wait so that a failure message lists the texts actually
        // shown.
        assertTrue(texts(root).toString(), texts(root).containsAll(shown.toList()))
    }

    @Test
    fun theTabShowsTodaysLessonsWithHomework() {
        val root = openDayBook()

        showsUntil(root, "Алгебра", "№ 112–118", "Русский язык", "Сочинение «Мой город»", "08:30 - 09:15")
        assertEquals(millis(LocalDate.now()), root.findViewById<WeeklyView>(R.id.weeklyView).currentMillis)
        assertTrue(root.findViewById<TextView>(R.id.tasksCompleted).text.startsWith("Выполнено 0 из"))
        assertEquals(View.GONE, root.findViewById<View>(R.id.noHomeworks).visibility)
    }

    @Test
    fun choosingAnotherWeekDayOrDateShowsThatDaysLessons() {
        val root = openDayBook(LocalDate.of(2026, 12, 14))
        showsUntil(root, "Физкультура")
        val weekly = root.findViewById<WeeklyView>(R.id.weeklyView)

        // nextWeekButton and then weekDay2 move the selection from 2026-12-14 to 2026-12-22, the
        // value asserted below.
        weekly.findViewById<View>(R.id.nextWeekButton).performClick()
        weekly.findViewById<View>(R.id.weekDay2).performClick()
        showsUntil(root, "История", "§ 12, вопросы 1–3")
        assertEquals(millis(LocalDate.of(2026, 12, 22)), weekly.currentMillis)
        assertFalse("Физкультура" in texts(root))

        // another screen asks the daybook for a date (the "dateChange" broadcast)
        DayBookFragment.broadcastDateChange(app, millis(LocalDate.of(2026, 12, 11)))
        showsUntil(root, "Физкультура")
        assertEquals(millis(LocalDate.of(2026, 12, 11)), weekly.currentMillis)
    }

    @Test
    fun aDayWithoutLessonsShowsTheEmptyView() {
        val root = openDayBook(LocalDate.of(2026, 1, 1))

        // isShown also needs every parent to be visible, so the wait ends only when the empty view
        // is really on screen.
        idleUntil { root.findViewById<View>(R.id.noHomeworks).isShown }
        assertTrue(root.findViewById<View>(R.id.noHomeworks).isShown)
        assertFalse("Алгебра" in texts(root))
    }

    @Test
    fun tickingHomeworkDonePersistsAndTellsTheFeed() {
        val root = openDayBook(LocalDate.of(2026, 12, 15))
        showsUntil(root, "Алгебра")

        row(root, "Алгебра").findViewById<View>(R.id.scheduleCompleteButton).performClick()
        idleUntil { shadowOf(app).broadcastIntents.any { it.action == "ru.jaltatec.app.feed.HOMEWORK_STATUS" } }
        // single fails if the tick sent this broadcast more than once; completed=true tells the
        // feed that the homework is done.
        val told = shadowOf(app).broadcastIntents.single { it.action == "ru.jaltatec.app.feed.HOMEWORK_STATUS" }
        assertTrue(told.getBooleanExtra("completed", false))
        assertEquals("Выполнено 1 из 3", root.findViewById<TextView>(R.id.tasksCompleted).text.toString())

        // A second fragment loads the day again from the backend, so the strike-through and the
        // count show that the tick was stored, not only drawn.
        val reloaded = openDayBook(LocalDate.of(2026, 12, 15))
        showsUntil(reloaded, "№ 112–118")
        val homework = row(reloaded, "Алгебра").findViewById<TextView>(R.id.homeworkTextView)
        assertTrue(homework.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("Выполнено 1 из 3", reloaded.findViewById<TextView>(R.id.tasksCompleted).text.toString())
    }

    @Test
    fun homeworkThatAsksForAFileSendsToTheLessonFirst() {
        val root = openDayBook(LocalDate.of(2026, 12, 15))
        showsUntil(root, "Русский язык")

        // This homework needs a file, so ticking it opens a dialog instead of completing it, and
        // the dialog's positive button opens the lesson.
        row(root, "Русский язык").findViewById<View>(R.id.scheduleCompleteButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.homework_complete_action_need_least_one_file),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The activity may start only after a looper turn, so peek is polled; nextStartedActivity
        // then takes the intent off the queue.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }

        val opened = shadowOf(app).nextStartedActivity
        assertEquals(LessonDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(202612152L, opened.getLongExtra(LessonDetailsActivity.EXTRA_LESSON_ID, 0))
    }

    @Test
    fun aLessonOpensItsDetailsAndTheProRowThePaymentScreen() {
        val root = openDayBook(LocalDate.of(2026, 12, 15))
        showsUntil(root, "Алгебра", "Подробнее")

        row(root, "Подробнее").findViewById<View>(R.id.knowMoreButton).performClick()
        assertEquals(PaymentActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        row(root, "Алгебра").performClick()
        // The intent the row click started is replayed into a real LessonDetailsActivity, so the
        // screen receives the extras the daybook put on it.
        val details = Robolectric.buildActivity(LessonDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val screen = details.findViewById<View>(R.id.lessonDetailsRecyclerView)

        showsUntil(screen, "Квадратные уравнения", "№ 112–118", "zadachi.txt", "Прикрепить файл")
        screen.findViewById<View>(R.id.copyHomework).performClick()
        assertEquals("№ 112–118", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        (screen as ViewGroup).getChildAt(2).performClick()
        assertEquals(backend.baseUrl() + "lesson-files/algebra-112", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun anAttachedFileUploadsShowsAndLetsTheHomeworkBeDone() {
        // The details screen is built from extras alone, without the daybook, for person 2101 in
        // group 301.
        val details = Robolectric.buildActivity(LessonDetailsActivity::class.java, Intent(app, LessonDetailsActivity::class.java)
            .putExtra(LessonDetailsActivity.EXTRA_PERSON_ID, 2101L).putExtra(LessonDetailsActivity.EXTRA_GROUP_ID, 301L)
            .putExtra(LessonDetailsActivity.EXTRA_LESSON_ID, 202612152L)).setup().get()
        val screen = details.findViewById<View>(R.id.lessonDetailsRecyclerView)
        showsUntil(screen, "Сочинение «Мой город»", "Прикрепить файл")
        screen.findViewById<View>(R.id.scheduleCompleteButton).performClick()
        // On this screen, completing without a file shows the same need-a-file text as a toast,
        // not as a dialog.
        assertEquals(app.getString(R.string.homework_complete_action_need_least_one_file), ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.attachFileButton).performClick()
        val picker = shadowOf(details).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val file = File(app.cacheDir, "sochinenie.txt").apply { writeText("Мой город стоит у гор.") }
        shadowOf(details).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        showsUntil(screen, "sochinenie.txt")

        screen.findViewById<View>(R.id.scheduleCompleteButton).performClick()
        idleUntil { shadowOf(app).broadcastIntents.isNotEmpty() }
        // single works here because this completion is the only broadcast sent in the test.
        assertTrue(shadowOf(app).broadcastIntents.single().getBooleanExtra("completed", false))
        screen.findViewById<View>(R.id.closeImageView).performClick()
        // closeImageView removes the attached file, and the wait ends when its name is no longer
        // shown.
        idleUntil { "sochinenie.txt" !in texts(screen) }
        assertFalse("sochinenie.txt" in texts(screen))
    }

    @Test
    fun importantWorkShowsWithItsAveragesHiddenFromUnpaidUsers() {
        val details = Robolectric.buildActivity(LessonDetailsActivity::class.java, Intent(app, LessonDetailsActivity::class.java)
            .putExtra(LessonDetailsActivity.EXTRA_PERSON_ID, 2101L).putExtra(LessonDetailsActivity.EXTRA_GROUP_ID, 301L)
            .putExtra(LessonDetailsActivity.EXTRA_LESSON_ID, 202612153L)).setup().get()
        val screen = details.findViewById<View>(R.id.lessonDetailsRecyclerView)

        showsUntil(screen, "Контрольная работа", "История", "Средний балл", "По важным работам")
        // For the unpaid pupil the labels of the averages show but the value stays empty, and
        // knowMoreButton is offered instead.
        assertEquals("", screen.findViewById<TextView>(R.id.leftMarkTextView).text.toString())
        assertTrue(screen.findViewById<View>(R.id.knowMoreButton).isShown)
    }

    @Test
    fun sundayOffersAskingTheTeacherAndTheNextWeek() {
        // 2026-11-29 is a Sunday; that day the list offers asking the teacher and moving to the
        // next week.
        val root = openDayBook(LocalDate.of(2026, 11, 29))
        showsUntil(root, "Спросить учителя о задании", "Следующая неделя")

        // The button moves the selection seven days ahead, from 2026-11-29 to 2026-12-06.
        row(root, "Следующая неделя").findViewById<View>(R.id.loadMoreWeekButton).performClick()
        assertEquals(millis(LocalDate.of(2026, 12, 6)), root.findViewById<WeeklyView>(R.id.weeklyView).currentMillis)
    }

    @Test
    fun aFailedLoadIsShownAsAToast() {
        // The backend's session for the stored token is replaced with Session(1002, 0), which
        // makes the load fail; the expected toast is the backend's expired-session message.
        backend.sessions[Storage.getAccessToken()] = Backend.Session(1002, 0)

        openDayBook()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Сессия истекла, войдите снова", ShadowToast.getTextOfLatestToast())
    }
}
