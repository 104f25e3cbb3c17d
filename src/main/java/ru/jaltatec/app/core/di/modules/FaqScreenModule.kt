/*
 * Supplies the FAQ presenter, once per component instance. It uses the profile remote repository,
 * retry manager, settings and subscription state. It also passes the Context and CoroutineScope
 * bound by FaqScreenComponent's factory. The presenter takes retryManager before
 * settingsRepository, unlike the order of this method's parameters.
 */
package ru.jaltatec.app.core.di.modules

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.profile.faq.presenter.FaqPresenter
import ru.jaltatec.app.ui.main.sections.profile.repositories.ProfileRemoteRepository

@Module
class FaqScreenModule {
    @Provides
    @Singleton
    fun providesFaqPresenter(
        remoteRepository: ProfileRemoteRepository,
        settingsRepository: SettingsRepository,
        retryManager: RetryManager,
        subscriptionStateProvider: ISubscriptionStateProvider,
        applicationContext: Context,
        viewModelScope: CoroutineScope,
    ): FaqPresenter = FaqPresenter(
        remoteRepository, retryManager, settingsRepository, subscriptionStateProvider, applicationContext, viewModelScope,
    )
}
