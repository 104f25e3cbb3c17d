package ru.jaltatec.app.ui.main.sections.rating.presenter

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

/** Tries the rating load again when the presenter's retry manager says so. */
class RatingLoadRetry(private val presenter: RatingDetailsPresenter) : Function<Flowable<Throwable>, Publisher<*>> {
    override fun apply(errors: Flowable<Throwable>): Publisher<*> =
        errors.flatMap { presenter.retryManager.observeRetry(it) }
}
