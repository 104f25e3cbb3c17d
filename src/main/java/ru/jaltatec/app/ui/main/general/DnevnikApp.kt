package ru.jaltatec.app.ui.main.general

import android.app.Application
import com.vk.api.sdk.VK
import io.reactivex.Single
import ru.jaltatec.app.R
import ru.jaltatec.app.core.di.components.DaggerDnevnikAppComponent
import ru.jaltatec.app.core.di.components.DnevnikAppComponent
import ru.jaltatec.app.core.networking.responses.SubscriptionInfoResponse
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.chat.main.v2.ChatDispatcher
import ru.ok.android.sdk.Odnoklassniki

class DnevnikApp : Application() {
    lateinit var component: DnevnikAppComponent
        private set

    /** The subscription info last loaded from the backend, as the settings keep it. */
    val subscriptionInfo: SubscriptionInfoResponse? @JvmName("subscriptionInfo") get() = component.settingsRepository().subscriptionInfo
    fun getSubscriptionInfo(): SubscriptionInfoResponse? = subscriptionInfo

    /** The user's subscription info from the backend (the older menu's call). */
    fun getSubscriptionInfo(token: String, userId: Long): Single<SubscriptionInfoResponse> =
        component.dnevnikApi().getSubscriptionInfo(userId, token)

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

    override fun onCreate() {
        super.onCreate()
        app = this
        Storage.init(this)
        component = DaggerDnevnikAppComponent.factory().create(this)
        VK.initialize(this)
        Odnoklassniki.createInstance(this, getString(R.string.OK_APP_ID), getString(R.string.OK_APP_KEY))
    }
}
