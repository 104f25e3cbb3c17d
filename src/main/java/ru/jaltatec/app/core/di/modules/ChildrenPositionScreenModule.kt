/*
 * Supplies the children position presenter, cached once per component instance by @Singleton. Its
 * places repository is unscoped in NetworkModule. So this presenter gets a repository separate
 * from the one any other screen, or a provision call on the app component, receives.
 */
package ru.jaltatec.app.core.di.modules

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.tracker.presenter.ChildrenPositionPresenter
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository

@Module
class ChildrenPositionScreenModule {
    @Provides
    @Singleton
    fun provideChildrenPositionPresenter(
        repository: RemotePlacesRepository,
        retryManager: RetryManager,
        settingsRepository: SettingsRepository,
        subscriptionStateProvider: ISubscriptionStateProvider,
    ): ChildrenPositionPresenter = ChildrenPositionPresenter(repository, retryManager, settingsRepository, subscriptionStateProvider)
}
