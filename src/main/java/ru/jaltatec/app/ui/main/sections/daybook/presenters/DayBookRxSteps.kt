package ru.jaltatec.app.ui.main.sections.daybook.presenters

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import org.reactivestreams.Publisher
import ru.jaltatec.app.core.fragments.BaseViewPresenter
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.sections.daybook.views.adapters.DayBookScheduleItemHolder

/** The access token of the daybook request. */
object LoadDayBookTokenCallable : Callable<String> {
    override fun call(): String = Storage.getAccessToken()
}

/** The access token of the homework tick request: the same step. */
typealias CompleteLessonTokenCallable = LoadDayBookTokenCallable

/** Retries the daybook request as the presenter's retry manager decides. */
class DayBookRetry(private val presenter: BaseViewPresenter) : Function<Flowable<Throwable>, Publisher<*>> {
    override fun apply(errors: Flowable<Throwable>): Publisher<*> = errors.flatMap { presenter.retryManager.observeRetry(it) }
}

/** Retries the homework tick as the presenter's retry manager decides: the same step. */
typealias CompleteLessonRetry = DayBookRetry

/** Shows the row's progress while its homework tick is sent. */
class CompleteLessonSubscribe(private val holder: DayBookScheduleItemHolder) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) = holder.showCompleteProgress(true)
}

/** Hides the row's progress once the tick is answered. */
class CompleteLessonFinally(private val holder: DayBookScheduleItemHolder) : Action {
    override fun run() = holder.showCompleteProgress(false)
}
