/*
 * Builds the lesson screen's rows from the server's answer and handles clicks on them: ticking
 * homework done, copying text, opening, deleting and uploading attachments, and going to payment.
 * Every network call goes through withToken, which reads the stored token on an io thread, retries
 * as the retry manager decides and answers on the main thread. Each subscription is kept in
 * compositeDisposable, so destroy ends them all. items is the one list shared with the adapter:
 * showDetails refills it and asks the view to redraw, while homework ticks change a single row by
 * payload. A delete or a finished upload reloads the whole lesson.
 */
package ru.jaltatec.app.ui.main.sections.daybook.presenters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.R
import ru.jaltatec.app.core.fragments.BaseViewPresenter
import ru.jaltatec.app.core.networking.models.Attachment
import ru.jaltatec.app.core.networking.models.HomeWork
import ru.jaltatec.app.core.networking.responses.LessonDetailsResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.Log
import ru.jaltatec.app.core.views.UploadManager
import ru.jaltatec.app.core.views.UploadQueueManager
import ru.jaltatec.app.ui.main.sections.daybook.repositories.DayBookRepository
import ru.jaltatec.app.ui.main.sections.daybook.views.LessonDetailsView
import ru.jaltatec.app.ui.main.sections.feed.views.FeedFragment
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.adapter.LessonDetailsAdapter
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsAddAttachmentItem
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsAttachmentItem
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsFileItem
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsHeaderItem
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsHomeworkItem
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsImportantWorkItem
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.models.LessonDetailsProItem
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsAttachmentViewHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsHomeworkViewHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsProViewHolder
import ru.jaltatec.app.ui.payments.view.PaymentActivity

/** The lesson screen: loads the lesson of the person's class and answers its rows' clicks. */
class LessonDetailsPresenter(
    private val view: LessonDetailsView,
    private val repository: DayBookRepository,
    private val uploadManager: UploadManager,
    private val personId: Long,
    private val groupId: Long,
    private val lessonId: Long,
) : BaseViewPresenter(view),
    LessonDetailsHomeworkViewHolder.ClickListener,
    LessonDetailsAttachmentViewHolder.ClickListener,
    LessonDetailsProViewHolder.ClickListener {

    /**
     * The adapter reads this list by reference, so every change must be followed by showItems or
     * notifyItemChanged.
     */
    private val items = ArrayList<FeedItem>()
    val adapter = LessonDetailsAdapter(items, this)

    /**
     * Progress covers the whole request, retries included, and is hidden on success, error or
     * disposal.
     */
    fun load() {
        compositeDisposable.add(
            withToken { repository.getLessonDetails(it, personId, groupId, lessonId) }
                .doOnSubscribe { view.displayProgress(true) }
                .doFinally { view.displayProgress(false) }
                .subscribe(::showDetails, view::showError)
        )
    }

    /**
     * Rows are built in this order: header; homework, its teacher files, the pupil's attachments
     * and the add row; one row per important work; and, for unpaid users, the subscription row. A
     * lesson without homework gets no add row, so files cannot be attached to it. A null lesson
     * leaves only the important works and the subscription row.
     */
    private fun showDetails(details: LessonDetailsResponse) {
        val lesson = details.lesson
        val paid = details.isPaid
        items.clear()
        lesson?.run {
            items.add(LessonDetailsHeaderItem(comment?.text, startTime, endTime, hours, subject, theme, place, number, isCanceled))
        }
        lesson?.homework?.let { homework ->
            items.add(LessonDetailsHomeworkItem(homework, false))
            homework.files?.forEach { items.add(LessonDetailsFileItem(it)) }
            homework.attachments?.forEach { items.add(LessonDetailsAttachmentItem(it)) }
            items.add(LessonDetailsAddAttachmentItem())
        }
        details.importantWorks?.forEach {
            // averageMarks decides whether marks are hidden when it is present. Without it they
            // are hidden exactly when the user has not paid; for example paid=false with null
            // averageMarks gives true.
            items.add(LessonDetailsImportantWorkItem(
                it, lesson?.subject, details.formativeMarks, details.averageMarks,
                details.averageMarks?.contentRestricted() ?: !paid
            ))
        }
        if (!paid) items.add(LessonDetailsProItem())
        // The flag is set before showItems so that the redrawn rows see it.
        adapter.paid = paid
        view.showItems()
    }

    override fun onCompleteHomeworkClick(homework: HomeWork, view: View) {
        Log.logViewAction(this.view, view)
        if (!homework.canChangeCompleteState()) {
            this.view.showMessage(R.string.homework_complete_action_need_least_one_file)
            return
        }
        // The homework row is looked up in the current list on each click. With none, the index is
        // -1, getOrNull gives null and the click is ignored.
        val position = items.indexOfFirst { it is LessonDetailsHomeworkItem }
        val item = items.getOrNull(position) as? LessonDetailsHomeworkItem ?: return
        // A tick already in flight blocks another, so two requests cannot race towards opposite
        // states.
        if (item.homeworkCompleteTaskInProgress == true) return
        // The request asks for the opposite of the current state; a null state counts as not done,
        // so the request asks for true.
        compositeDisposable.add(
            withToken { repository.setScheduleComplete(it, personId, lessonId, homework.isCompleted != true) }
                .doOnSubscribe { setCompletionInProgress(item, position, true) }
                .doFinally { setCompletionInProgress(item, position, false) }
                .subscribe({ answer ->
                    homework.isCompleted = answer.completed
                    // Only the server's answer changes the model, and the row is rebound by a
                    // payload rather than a full redraw. A null answer shows the row as not done,
                    // and the broadcast is sent only when the answer is non-null.
                    adapter.notifyItemChanged(position, bundleOf(LessonDetailsHomeworkViewHolder.IS_COMPLETE_EXTRA to (answer.completed == true)))
                    answer.completed?.let { FeedFragment.broadcastHomeworkStatusChanged(this.view.context, it) }
                }, this.view::showError)
        )
    }

    /**
     * The flag is stored on the row model as well as sent as a payload, so the in-flight guard
     * above sees it and a full rebind still shows it.
     */
    private fun setCompletionInProgress(item: LessonDetailsHomeworkItem, position: Int, inProgress: Boolean) {
        item.homeworkCompleteTaskInProgress = inProgress
        adapter.notifyItemChanged(position, bundleOf(LessonDetailsHomeworkViewHolder.COMPLETION_IN_PROGRESS_EXTRA to inProgress))
    }

    override fun onCopyToClipBoardClick(text: String, view: View) {
        Log.logViewAction(this.view, view)
        val clipboard = this.view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        this.view.showMessage(R.string.lesson_details_copied)
    }

    override fun onAttachmentClick(attachment: Attachment, view: View) {
        Log.logViewAction(this.view, view)
        attachment.fileLink?.let { this.view.openLink(it) }
    }

    /**
     * An attachment without a fileId cannot be deleted, so the click does nothing. After a delete
     * succeeds the whole lesson is loaded again instead of one row being removed.
     */
    override fun onDeleteAttachmentClick(attachment: Attachment) {
        val fileId = attachment.fileId ?: return
        compositeDisposable.add(
            withToken { repository.deleteAttachment(it, personId, groupId, lessonId, fileId) }
                .subscribe({ load() }, view::showError)
        )
    }

    override fun onKnowMoreClick(view: View) {
        Log.logViewAction(this.view, view)
        PaymentActivity.show(this.view.context, 2)
    }

    /**
     * Only the add-attachment and file rows react; any other row, or a null item, is only logged.
     */
    override fun feedItemClick(feedItem: FeedItem?, view: View?, pos: Int?) {
        view?.let { Log.logViewAction(this.view, it) }
        when (feedItem) {
            is LessonDetailsAddAttachmentItem -> this.view.pickFile()
            is LessonDetailsFileItem -> feedItem.attachment?.fileLink?.let { this.view.openLink(it) }
        }
    }

    /** Uploads the picked file to the lesson (off the main thread); once the upload is done the lesson is loaded again. */
    fun uploadAttachment(uri: Uri) {
        // Each upload state is posted to the main thread before it touches the view. Completed
        // reloads the lesson, Error shows a message, and any other state shows progress.
        val listener = object : UploadQueueManager.StateListener {
            override fun stateChanged(state: UploadQueueManager.TaskState) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    when (state.state) {
                        UploadQueueManager.TaskState.State.Completed -> load()
                        UploadQueueManager.TaskState.State.Error -> view.showMessage(R.string.lesson_details_upload_error)
                        else -> view.displayProgress(true)
                    }
                }
            }
        }
        compositeDisposable.add(
            Completable.fromAction {
                // A null result is passed to the listener as an Error state under a new random id,
                // so the user sees the upload error message.
                if (uploadManager.uploadAttachment(uri, personId, groupId, lessonId, listener) == null) {
                    listener.stateChanged(UploadQueueManager.TaskState(java.util.UUID.randomUUID(), UploadQueueManager.TaskState.State.Error))
                }
            }.subscribeOn(Schedulers.io()).subscribe()
        )
    }

    override fun destroy() {
        // The upload manager's own subscriptions are cleared first, then the base class's destroy
        // runs.
        uploadManager.compositeDisposable.clear()
        super.destroy()
    }

    /** The call with the saved access token, retried as the retry manager decides, answered on the main thread. */
    private fun <T : Any> withToken(call: (String) -> Single<T>): Single<T> =
        Single.fromCallable { Storage.getAccessToken() }.flatMap(call)
            .retryWhen { errors -> errors.flatMap { retryManager.observeRetry(it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
