/*
 * Dagger module for app-wide singletons, built as a chain: one private preferences file feeds
 * SettingsRepository, which in turn feeds the subscription state provider, AccountHelper and
 * RetryManager. RetryManager also takes the system AccountManager. Language settings come from the
 * Storage object instead, and LocaleManager wraps them. Each binding is @Singleton, so every
 * consumer in the component shares one instance.
 */
package ru.jaltatec.app.core.di.modules

import android.accounts.AccountManager
import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.jaltatec.app.core.account.AccountHelper
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.payments.SubscriptionStateProvider
import ru.jaltatec.app.core.storage.LanguageRepository
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.storage.Storage
import ru.jaltatec.app.core.utils.IMarkMoodResourceFactory
import ru.jaltatec.app.core.utils.LocaleManager
import ru.jaltatec.app.core.utils.MarkMoodResourceFactory

@Module
class SystemModule {
    /** The file Storage uses, so that both see the same user. */
    @Provides
    @Singleton
    internal fun provideSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + ".storage", Context.MODE_PRIVATE)

    @Provides
    @Singleton
    fun provideSettingsRepository(preferences: SharedPreferences): SettingsRepository = SettingsRepository(preferences)

    /**
     * Bound as the interface only, so consumers such as ProfileScreenModule receive
     * ISubscriptionStateProvider and never the concrete class.
     */
    @Provides
    @Singleton
    internal fun provideSubscriptionStateProvider(settingsRepository: SettingsRepository): ISubscriptionStateProvider =
        SubscriptionStateProvider(settingsRepository)

    @Provides
    @Singleton
    fun provideAccountManager(context: Context): AccountManager = AccountManager.get(context)

    @Provides
    @Singleton
    internal fun provideAccountHelper(context: Context, settingsRepository: SettingsRepository): AccountHelper =
        AccountHelper(context, settingsRepository)

    /**
     * There is one shared instance per component, so a context that one presenter sets on it, as
     * BaseViewPresenter does, is the context every other user of it sees.
     */
    @Provides
    @Singleton
    internal fun provideRetryManager(
        accountManager: AccountManager,
        accountHelper: AccountHelper,
        context: Context,
        settingsRepository: SettingsRepository,
    ): RetryManager = RetryManager(accountManager, accountHelper, context, settingsRepository)

    @Provides
    @Singleton
    fun provideFirebaseAnalytics(context: Context): FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Storage is a singleton object, so this returns that same object, which DnevnikApi also reads
     * for the access token.
     */
    @Provides
    @Singleton
    fun provideLanguageRepository(): LanguageRepository = Storage

    @Provides
    @Singleton
    fun provideLocaleManager(languageRepository: LanguageRepository): LocaleManager = LocaleManager(languageRepository)

    @Provides
    @Singleton
    fun provideMarkMoodResourceFactory(context: Context): IMarkMoodResourceFactory = MarkMoodResourceFactory(context)
}
