/*
 * Drives the day-book screen: it loads the schedule for the selected date range, turns the
 * selected day into a list of feed items and answers taps on those items. A request first gets a
 * token from a callable, then calls the repository, retries through a retry handler, waits briefly
 * on an IO thread and delivers the result on the main thread. `handleDayBookResponse` refills
 * `lessons` in place and adds ask-teacher, next-week, banner and description items around the
 * lessons. Every load depends on `selectedTimestamp`, which the weekly strip's callbacks set
 * before each load. Toggling a lesson's homework writes the server's answer back into the lesson
 * and the day's progress, then refreshes the progress display and the motivator.
 */
package ru.jaltatec.app.ui.main.sections.daybook.presenters

import android.accounts.Account
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

import ru.jaltatec.app.R
import ru.jaltatec.app.core.BannerAds
import ru.jaltatec.app.core.account.AccountUtils
import ru.jaltatec.app.core.fragments.NetworkingPresenter
import ru.jaltatec.app.core.networking.responses.DayBookDay
import ru.jaltatec.app.core.networking.responses.DayBookResponse
import ru.jaltatec.app.core.networking.responses.DayHomeWorksProgress
import ru.jaltatec.app.core.networking.responses.Lesson
import ru.jaltatec.app.core.networking.responses.ScheduleCompleteResponse
import ru.jaltatec.app.core.payments.BillingUtils
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.views.WeeklyView
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.daybook.data.DayBookDescriptionItem
import ru.jaltatec.app.ui.main.sections.daybook.data.DayBookLoadMoreWeekItem
import ru.jaltatec.app.ui.main.sections.daybook.data.DaybookAskTeacherItem
import ru.jaltatec.app.ui.main.sections.daybook.repositories.DayBookRepository
import ru.jaltatec.app.ui.main.sections.daybook.views.DayBookView
import ru.jaltatec.app.ui.main.sections.daybook.views.LessonDetailsActivity
import ru.jaltatec.app.ui.main.sections.daybook.views.adapters.DayBookScheduleAdapter
import ru.jaltatec.app.ui.main.sections.daybook.views.adapters.DayBookScheduleItemHolder
import ru.jaltatec.app.ui.main.sections.feed.views.FeedFragment
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.payments.view.PaymentActivity

class DayBookPresenter(private val view: DayBookView, private val repository: DayBookRepository) :
    NetworkingPresenter(view),
    DayBookScheduleItemHolder.ScheduleItemClickListener,
    WeeklyView.OnDateChangeListener {
    /**
     * Milliseconds of the selected day; the response handler keeps only the day whose date falls
     * on the same day as this value.
     */
    private var selectedTimestamp: Long = 0
    var selectedDay: DayBookDay? = null
    /**
     * Handed to the adapter at construction and refilled in place by the response handler, never
     * reassigned here.
     */
    var lessons = ArrayList<FeedItem>()
    val adapter = DayBookScheduleAdapter(lessons, this, false)
    var account: Account?

    fun loadDayBook() {
        // Loads a one-day window, for example from 1_000_000_000 to 1_086_400_000 ms.
        loadDayBook(selectedTimestamp, selectedTimestamp + TimeUnit.DAYS.toMillis(1))
    }

    /**
     * A missing person, school or group id is sent as 0.
     */
    private fun loadDayBook(dateFrom: Long, dateTo: Long, updateWeekData: Boolean = false) {
        val personId = Storage.userContext.lastSelectedPerson()?.personId
        val groupId = Storage.userContext.lastSelectedPerson()?.group?.id
        val schoolId = Storage.userContext.lastSelectedPerson()?.school?.id
        // Bounds are sent in seconds (86_400_000 ms becomes 86_400); doFinally hides the progress
        // after success, error or disposal, and adding to compositeDisposable lets the request be
        // disposed with the presenter.
        compositeDisposable.add(
            SingleFromCallable(LoadDayBookTokenCallable).flatMap {
                repository.getDayBook(
                    it,
                    personId ?: 0,
                    schoolId ?: 0,
                    groupId ?: 0,
                    dateFrom / 1000,
                    dateTo / 1000
                )
            }
                .retryWhen(DayBookRetry(this))
                .subscribeOn(Schedulers.io())
                .delay(400, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.displayProgress(true) }
                .doFinally { view.displayProgress(false) }
                .subscribe({ dayBook ->
                    handleDayBookResponse(dayBook, updateWeekData)
                }, {
                    // Only errors that the retry handler gives up on reach here.
                    view.showError(it)
                })
        )
    }

    private fun handleDayBookResponse(dayBook: DayBookResponse, updateWeekData: Boolean = false) {
        // Both are reset first so a day from an earlier response can't survive a response that
        // lacks the selected date.
        lessons.clear()
        selectedDay = null
        if (!dayBook.days.isNullOrEmpty()) {
            // A null date counts as 0 seconds; if several days match, the last one wins.
            dayBook.days.forEach { day ->
                if (DateFormat.isSameDay(
                        TimeUnit.SECONDS.toMillis(day.date ?: 0),
                        selectedTimestamp
                    )
                ) {
                    selectedDay = day
                }
            }
            // With no matching day the list starts empty.
            lessons.addAll(selectedDay?.lessons ?: ArrayList<FeedItem>())
            // The day may offer to ask the teacher; the week's last day offers the next week.
            selectedDay?.askTeacher?.let { lessons.add(DaybookAskTeacherItem(it)) }
            if (selectedDay != null && DateFormat.dayOfWeek(selectedDay?.date ?: 0) == Calendar.SUNDAY) lessons.add(DayBookLoadMoreWeekItem())
            // The paid state decides the adapter's mode as well as whether ads and the description
            // item are added.
            val paid = BillingUtils.isPaid(view.billingClient)
            adapter.setPaid(paid)
            // Unpaid users get ad banners between the lessons
            if (!paid) {
                if (dayBook.days.isNotEmpty()) {
                    // The size here counts lessons plus the ask-teacher and next-week items: with
                    // 1 or 2 items one banner goes after the first; with 4 items a banner goes
                    // after the first and another at the end, giving 6; with 0 no banner is added.
                    when (lessons.size) {
                        in 1..2 -> lessons.add(1, BannerAds("ADFOX_AD_UNIT_ID_1"))
                        in 3..Integer.MAX_VALUE -> {
                            lessons.add(1, BannerAds("ADFOX_AD_UNIT_ID_1"))
                            lessons.add(BannerAds("ADFOX_AD_UNIT_ID_2"))
                        }
                    }
                }
                // Always last for unpaid users; tapping it opens the payment screen.
                lessons.add(DayBookDescriptionItem())
            }
            // Decided by the day's real lessons, since banners and the description item would make
            // the list non-empty anyway.
            if (selectedDay?.lessons.isNullOrEmpty()) {
                view.showEmptyView()
            } else {
                view.showLessons()
            }
            if (selectedDay?.hasHomeworks() == true) {
                view.showDayHomeWorkProgress(selectedDay?.dayHomeworksProgress)
            } else {
                view.hideHomeWorkProgress()
            }
            // Runs even without a selected day; null progress then picks a finish phrase.
            val motivatorString = makeMotivator(selectedDay?.dayHomeworksProgress)
            view.showMotivator(motivatorString ?: "")
            // Only week changes refresh the weekly strip; a single-day load leaves it untouched.
            if (updateWeekData) {
                view.setWeeklyViewData(dayBook)
            }
        } else {
            // A null or empty day list clears the progress and shows the empty view without
            // touching the adapter's paid state.
            view.hideHomeWorkProgress()
            view.showEmptyView()
        }
    }

    // Picks a phrase by homework progress, rotating by the day of the year
    private fun makeMotivator(dayHomeworksProgress: DayHomeWorksProgress?): String? {
        val startPhrases = view.context?.resources?.getStringArray(R.array.start_phrase)
        val middlePhrases = view.context?.resources?.getStringArray(R.array.middle_phrase)
        val finishPhrases = view.context?.resources?.getStringArray(R.array.finish_phrase)
        val currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)

        // 0% gives a start phrase, 1–99% a middle phrase, anything else (100, out of range or
        // null) a finish phrase; index is day of year modulo the array size, so day 45 with 7
        // phrases picks index 3. With no context every array is null and the result is null.
        return when (dayHomeworksProgress?.precentageComplete) {
            in 0..0 -> startPhrases?.get(currentDayOfYear % startPhrases.size)
            in 1..99 -> middlePhrases?.get(currentDayOfYear % middlePhrases.size)
            else -> finishPhrases?.get(currentDayOfYear % finishPhrases.size)
        }
    }

    init {
        DnevnikApp.dnevnikAppComponent.inject(this)
        // Needs the view to have a context already when the presenter is built.
        account = AccountUtils.getStoredAccount(view.context!!)
    }

    /**
     * If the homework's state can't be changed here, the dialog offers the lesson details instead,
     * opened only when lesson, person and group ids are all present.
     */
    override fun lessonCompleteClick(lesson: Lesson, holder: DayBookScheduleItemHolder) {
        Log.logViewAction(javaClass, holder.itemView)
        val person = Storage.userContext.lastSelectedPerson()
        val personId = person?.personId
        val groupId = person?.group?.id
        if (lesson.homework?.canChangeCompleteState() == true) {
            completeLesson(personId, lesson, holder)
        } else {
            view.showNeedAttachmentDialog { context ->
                lesson.id?.let {it ->
                    if (personId != null && groupId != null) {
                        LessonDetailsActivity.open(context, personId, groupId, it)
                    }
                }
            }
        }
    }

    /**
     * Requests the opposite of the current state: false becomes true, and a null homework or null
     * flag requests false. The subscribe and finally handlers get the tapped holder so that row
     * can show the request's progress.
     */
    private fun completeLesson(personId: Long?, lesson: Lesson, holder: DayBookScheduleItemHolder) {
        compositeDisposable.add(
            SingleFromCallable(CompleteLessonTokenCallable)
                .flatMap {
                    repository.setScheduleComplete(
                        it,
                        personId ?: 0,
                        lesson.id ?: 0,
                        (!(lesson.homework?.isCompleted ?: true))
                    )
                }
                .retryWhen(CompleteLessonRetry(this))
                .subscribeOn(Schedulers.io())
                .delay(300, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(CompleteLessonSubscribe(holder))
                .doFinally(CompleteLessonFinally(holder))
                .subscribe({ lessonComplete ->
                    handleLessonComplete(lesson, lessonComplete)
                }, {
                    view.showError(it)
                })
        )
    }

    private fun handleLessonComplete(
        lesson: Lesson,
        lessonComplete: ScheduleCompleteResponse
    ) {
        // The server's answer is stored rather than the requested value.
        lesson.homework?.isCompleted = lessonComplete.completed
        view.dataChanged()
        // The completed count goes up by one on true and down by one on false or null; a null
        // count stays null.
        selectedDay?.dayHomeworksProgress?.completedLessonsWithHomeworksCount =
            if (lessonComplete.completed == true) {
                selectedDay?.dayHomeworksProgress?.completedLessonsWithHomeworksCount?.plus(1)
            } else {
                selectedDay?.dayHomeworksProgress?.completedLessonsWithHomeworksCount?.minus(1)
            }
        view.showDayHomeWorkProgress(selectedDay?.dayHomeworksProgress)
        val motivatorString = makeMotivator(selectedDay?.dayHomeworksProgress)
        view.showMotivator(motivatorString ?: "")

        // Other screens hear of the change only when the answer carries a value and a context
        // exists.
        lessonComplete.completed?.let { view.context?.run { FeedFragment.broadcastHomeworkStatusChanged(this, lessonComplete.completed) } }
    }

    override fun onDateChanged(currentTimestamp: Long) {
        this.selectedTimestamp = currentTimestamp
        // Keeps the week strip as it is and loads just the new day.
        loadDayBook(currentTimestamp, currentTimestamp + TimeUnit.DAYS.toMillis(1))
    }

    override fun onWeekChanged(dateFrom: Long, dateTo: Long, currentTimestamp: Long) {
        this.selectedTimestamp = currentTimestamp
        // Loads the whole week so the strip gets its data; the selected day is still chosen by
        // `currentTimestamp`.
        loadDayBook(dateFrom, dateTo, true)
    }

    fun itemViewed(feedItem: FeedItem?) {

    }

    override fun feedItemClick(feedItem: FeedItem?, view: View?, pos: Int?) {
        view?.run { Log.logViewAction(this@DayBookPresenter.view.javaClass, this) }
        val personId = Storage.userContext.lastSelectedPerson()?.personId
        val groupId = Storage.userContext.lastSelectedPerson()?.group?.id
        val scheduleId = feedItem?.getItemId()
        // Dispatches on the item's type; banner items match no branch and do nothing.
        if (feedItem is Lesson)
            view?.run {
                context?.run {
                    LessonDetailsActivity.open(
                        this,
                        personId!!,
                        groupId!!,
                        scheduleId!!
                    )
                }
            }
        else if (feedItem is DayBookDescriptionItem) this@DayBookPresenter.view.context?.run { PaymentActivity.show(this, 2) }
        else if (feedItem is DayBookLoadMoreWeekItem) this@DayBookPresenter.view.showNextWeek()
        else if (feedItem is DaybookAskTeacherItem) this@DayBookPresenter.view.openChats()
    }
}
