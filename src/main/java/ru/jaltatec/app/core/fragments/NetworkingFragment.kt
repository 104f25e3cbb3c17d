package ru.jaltatec.app.core.fragments

import android.accounts.AccountManager
import android.content.Context
import javax.inject.Inject
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.ui.main.general.DnevnikApp

/** A fragment that calls the API itself: it injects its fields when attached. */
open class NetworkingFragment : CoreFragment() {
    @Inject
    lateinit var api: DnevnikApi

    @Inject
    lateinit var accountManager: AccountManager

    override fun onAttach(context: Context) {
        DnevnikApp.appComponent.inject(this)
        super.onAttach(context)
    }
}
