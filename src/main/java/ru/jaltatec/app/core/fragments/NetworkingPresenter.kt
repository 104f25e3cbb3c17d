package ru.jaltatec.app.core.fragments

import javax.inject.Inject
import ru.jaltatec.app.core.networking.DnevnikApi

/** A presenter that calls the API itself; its subclasses inject the api through the app component. */
open class NetworkingPresenter(view: CoreView?) : BaseViewPresenter(view) {
    @Inject
    lateinit var api: DnevnikApi

    open fun onStop() {
    }
}
