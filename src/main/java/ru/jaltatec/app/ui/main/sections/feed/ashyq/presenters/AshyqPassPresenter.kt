/*
 * Loads a pass and hands it to the attached view. getAshyqPass reads the access token from
 * settings on an io thread, then sends it with the request to the repository, and delivers the
 * result on the main thread. The progress indicator is shown on subscribe and hidden in doFinally,
 * so it clears on success, on error and on disposal. The subscription is kept in
 * compositeDisposable from BasePresenter, and view is null-checked at each callback because it may
 * be absent.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.presenters

import androidx.lifecycle.Lifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.networking.UriRequest
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqPassView

class AshyqPassPresenter(
    val repository: AshyqRepository,
    val retryManager: RetryManager,
    val settingsRepository: SettingsRepository

) : BasePresenter<AshyqPassView>() {

    override fun onAttachView(view: AshyqPassView, viewLifecycle: Lifecycle?) {
        super.onAttachView(view, viewLifecycle)
    }

    fun getAshyqPass(uriRequest: UriRequest) {
        compositeDisposable.add(
            SingleFromCallable { settingsRepository.getAccessToken() }
                .flatMap {
                    repository.getAshyqPass(it, uriRequest)
                }
                .retryWhen { it.flatMap { throwable -> retryManager.observeRetry(throwable) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view?.displayProgress(true)
                }
                .doFinally {
                    view?.displayProgress(false)
                }
                .subscribe(
                    {
                        handlePass(it)
                    },
                    {
                        view?.showError(it)
                    }
                )
        )
    }

    private fun handlePass(response: AshyqStatusResponse) {
        view?.showPass(response)
    }
}
