package ru.jaltatec.app.ui.main.general

import android.app.Application
import io.reactivex.Single
import ru.jaltatec.app.core.di.components.DaggerDnevnikAppComponent
import ru.jaltatec.app.core.di.components.DnevnikAppComponent
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.chat.main.v2.ChatDispatcher

class DnevnikApp : Application() {
    lateinit var component: DnevnikAppComponent
        private set

    /** The chat connection of the signed-in user. */
    val chatDispatcher = ChatDispatcher()

    // Callers reach the app and its component both as properties and through getters
    companion object {
        private lateinit var app: DnevnikApp

        val instance: DnevnikApp @JvmName("instance") get() = app
        fun getInstance(): DnevnikApp = app

        val dnevnikAppComponent: DnevnikAppComponent @JvmName("dnevnikAppComponent") get() = app.component
        @JvmStatic
        fun getDnevnikAppComponent(): DnevnikAppComponent = app.component
        val appComponent: DnevnikAppComponent get() = app.component
    }

    /** The subscription info stored last. */
    fun getSubscriptionInfo(): SubscriptionInfoResponse? = component.settingsRepository().subscriptionInfo

    fun getSubscriptionInfo(token: String, userId: Long): Single<SubscriptionInfoResponse> =
        component.dnevnikApi().getSubscriptionInfo(token, userId)

    override fun onCreate() {
        super.onCreate()
        app = this
        Storage.init(this)
        component = DaggerDnevnikAppComponent.factory().create(this)
    }
}
