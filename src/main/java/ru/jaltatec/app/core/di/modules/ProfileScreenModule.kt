/*
 * Dagger module that hands out one ProfilePresenter per component. Unlike the payment module, it
 * builds nothing itself: the remote repository, settings, retry manager, subscription state
 * provider and context all come from the graph.
 */
package ru.jaltatec.app.core.di.modules

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.profile.presenters.ProfilePresenter
import ru.jaltatec.app.ui.main.sections.profile.repositories.ProfileRemoteRepository

@Module
class ProfileScreenModule {
    /**
     * The subscription state arrives as ISubscriptionStateProvider, which SystemModule binds to
     * SubscriptionStateProvider.
     */
    @Provides
    @Singleton
    fun provideProfilePresenter(
        remoteRepository: ProfileRemoteRepository,
        settingsRepository: SettingsRepository,
        retryManager: RetryManager,
        subscriptionStateProvider: ISubscriptionStateProvider,
        context: Context,
    ): ProfilePresenter = ProfilePresenter(remoteRepository, settingsRepository, retryManager, subscriptionStateProvider, context)
}
