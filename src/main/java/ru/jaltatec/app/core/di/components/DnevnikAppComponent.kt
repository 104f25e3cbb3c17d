package ru.jaltatec.app.core.di.components

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import ru.jaltatec.app.core.RemoteLogIntentService
import ru.jaltatec.app.ui.main.fullScreenBanner.FullScreenBannerFragment
import ru.jaltatec.app.core.di.modules.NetworkModule
import ru.jaltatec.app.core.di.modules.SystemModule
import ru.jaltatec.app.core.fragments.NetworkingFragment
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqPassFragment
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqSnilsFragment
import ru.jaltatec.app.ui.main.sections.feed.ashyq.views.AshyqStatusFragment
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.AddPlaceActivity

/** The app-wide component behind DnevnikApp. */
@Singleton
@Component(modules = [NetworkModule::class, SystemModule::class])
interface DnevnikAppComponent {
    fun retryManager(): RetryManager
    fun settingsRepository(): SettingsRepository
    fun subscriptionStateProvider(): ISubscriptionStateProvider
    fun dnevnikApi(): DnevnikApi
    fun placesRepository(): RemotePlacesRepository

    fun inject(fragment: NetworkingFragment)
    fun inject(service: RemoteLogIntentService)
    fun inject(fragment: FullScreenBannerFragment)
    fun inject(fragment: AshyqStatusFragment)
    fun inject(fragment: AshyqSnilsFragment)
    fun inject(fragment: AshyqPassFragment)
    fun inject(activity: AddPlaceActivity)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance applicationContext: Context): DnevnikAppComponent
    }
}
