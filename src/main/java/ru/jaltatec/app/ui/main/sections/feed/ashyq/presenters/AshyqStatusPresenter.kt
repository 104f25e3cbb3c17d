package ru.jaltatec.app.ui.main.sections.feed.ashyq.presenters

import androidx.lifecycle.Lifecycle
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.responses.AshyqSnilsResponse
import ru.jaltatec.app.core.networking.responses.AshyqStatusResponse
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqStatusView

class AshyqStatusPresenter(
    val repository: AshyqRepository

) : BasePresenter<AshyqStatusView>() {

    override fun onAttachView(view: AshyqStatusView, viewLifecycle: Lifecycle?) {
        super.onAttachView(view, viewLifecycle)
    }

    private fun handleSnils(response: AshyqSnilsResponse) {
        // A null or empty snils counts as none on record, so the user is sent to enter it.
        // Otherwise the status is requested.
        if (response.snils.isNullOrEmpty()) view?.goToSnilsFragment() else getAshyqStatus()
    }

    private fun handleStatus(response: AshyqStatusResponse) {
        view?.showStatus(response)
    }

    fun getSnils() {
    }

    private fun getAshyqStatus() {
    }
}
