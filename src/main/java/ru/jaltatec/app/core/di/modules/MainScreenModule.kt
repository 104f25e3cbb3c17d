/*
 * Supplies MainActivity's presenter, cached once per component instance. It uses the injected
 * settings, Context, retry manager and subscription state. It also builds a new
 * RemoteMainRepository directly and reads the chat dispatcher from DnevnikApp.instance at the
 * moment the presenter is first requested. NewContentIndicators, ContextPersonProvider and
 * AvatarChangeProvider are passed as shared objects, not built per presenter.
 */
package ru.jaltatec.app.core.di.modules

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.utils.AvatarChangeProvider
import ru.jaltatec.app.core.utils.ContextPersonProvider
import ru.jaltatec.app.core.utils.NewContentIndicators
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.general.MainPresenter
import ru.jaltatec.app.ui.main.general.RemoteMainRepository

@Module
class MainScreenModule {
    @Provides
    @Singleton
    fun provideMainPresenter(
        settingsRepository: SettingsRepository,
        context: Context,
        retryManager: RetryManager,
        subscriptionStateProvider: ISubscriptionStateProvider,
    ): MainPresenter = MainPresenter(
        RemoteMainRepository(), settingsRepository, context, retryManager, subscriptionStateProvider,
        DnevnikApp.instance.chatDispatcher, NewContentIndicators, ContextPersonProvider, AvatarChangeProvider,
    )
}
