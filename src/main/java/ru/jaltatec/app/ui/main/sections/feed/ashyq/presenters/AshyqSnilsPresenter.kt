package ru.jaltatec.app.ui.main.sections.feed.ashyq.presenters

import androidx.lifecycle.Lifecycle
import ru.jaltatec.app.core.fragments.BasePresenter
import ru.jaltatec.app.core.networking.SnilsRequest
import ru.jaltatec.app.core.networking.responses.BaseResponse
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqSnilsView

class AshyqSnilsPresenter(
    val repository: AshyqRepository

) : BasePresenter<AshyqSnilsView>() {

    override fun onAttachView(view: AshyqSnilsView, viewLifecycle: Lifecycle?) {
        super.onAttachView(view, viewLifecycle)
    }

    fun sendSnils(snilsRequest: SnilsRequest) {
    }

    /**
     * The response body is not checked. Any successful response moves the view on to the status
     * screen.
     */
    private fun handleSnils(response: BaseResponse) {
        view?.goToStatusFragment()
    }
}
