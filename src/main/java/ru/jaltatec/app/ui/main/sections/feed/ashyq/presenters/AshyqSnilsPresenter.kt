/*
 * Sends a SNILS request and, once the repository call succeeds, tells the view to go to the status
 * screen. The token comes from Storage on an io thread, the repository call follows, and the
 * result arrives on the main thread. Progress is shown from subscribe until doFinally. Unlike the
 * pass request there is no retry, so any error goes straight to showError.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.presenters

import androidx.lifecycle.Lifecycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.SnilsRequest
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqSnilsView

class AshyqSnilsPresenter(
    val repository: AshyqRepository

) : BasePresenter<AshyqSnilsView>() {

    override fun onAttachView(view: AshyqSnilsView, viewLifecycle: Lifecycle?) {
        super.onAttachView(view, viewLifecycle)
    }

    fun sendSnils(snilsRequest: SnilsRequest) {
        compositeDisposable.add(Single.fromCallable { Storage.getAccessToken() }
            .flatMap { repository.sendSnils(it, snilsRequest) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.displayProgress(true) }
            .doFinally { view?.displayProgress(false) }
            .subscribe({ handleSnils(it) }, { view?.showError(it) }))
    }

    private fun handleSnils(response: BaseResponse) {
        view?.goToStatusFragment()
    }
}
