/*
 * Decides which ashyq screen to show and loads the status. getSnils fetches the stored SNILS using
 * the Storage token. A null or empty value sends the view to the SNILS entry screen; otherwise a
 * second request fetches the status and passes it to showStatus. Both requests run on io and
 * report on the main thread. An error at either step goes to showError, with no retry and no
 * progress display.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.presenters

import androidx.lifecycle.Lifecycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.responses.AshyqSnilsResponse
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqStatusView

class AshyqStatusPresenter(
    val repository: AshyqRepository

) : BasePresenter<AshyqStatusView>() {

    override fun onAttachView(view: AshyqStatusView, viewLifecycle: Lifecycle?) {
        super.onAttachView(view, viewLifecycle)
    }

    private fun handleSnils(response: AshyqSnilsResponse) {
        // For example, snils null or "" calls goToSnilsFragment, while any non-empty value, even a
        // space, starts getAshyqStatus.
        if (response.snils.isNullOrEmpty()) view?.goToSnilsFragment() else getAshyqStatus()
    }

    private fun handleStatus(response: AshyqStatusResponse) {
        view?.showStatus(response)
    }

    fun getSnils() {
        compositeDisposable.add(Single.fromCallable { Storage.getAccessToken() }
            .flatMap { repository.getSnils(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleSnils(it) }, { view?.showError(it) }))
    }

    /**
     * This is called only from handleSnils, so the status is requested only after a non-empty
     * SNILS has come back.
     */
    private fun getAshyqStatus() {
        compositeDisposable.add(Single.fromCallable { Storage.getAccessToken() }
            .flatMap { repository.getAshyqStatus(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleStatus(it) }, { view?.showError(it) }))
    }
}
