/*
 * Supplies the add-place screen's presenter, built from the places repository, retry manager and
 * settings. The @Singleton scope caches it per component instance. RemotePlacesRepository is
 * unscoped, so each component's presenter gets its own repository.
 */
package ru.jaltatec.app.core.di.modules

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.presenter.AddPlacePresenter
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository

@Module
class AddPlaceScreenModule {
    @Provides
    @Singleton
    fun provideAddPlacePresenter(
        repository: RemotePlacesRepository,
        retryManager: RetryManager,
        settingsRepository: SettingsRepository,
    ): AddPlacePresenter = AddPlacePresenter(repository, retryManager, settingsRepository)
}
