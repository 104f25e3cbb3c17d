/*
 * Dagger module that hands out one PaymentPresenter per component, built from the shared retry
 * manager, settings repository and context, plus a RemotePaymentRepository created right here
 * rather than taken from the graph.
 */
package ru.jaltatec.app.core.di.modules

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.payments.presenter.PaymentPresenter
import ru.jaltatec.app.ui.payments.repository.RemotePaymentRepository

@Module
class PaymentScreenModule {
    @Provides
    @Singleton
    fun providePaymentPresenter(
        retryManager: RetryManager,
        settingsRepository: SettingsRepository,
        context: Context,
    ): PaymentPresenter = PaymentPresenter(RemotePaymentRepository(), retryManager, settingsRepository, context)
}
