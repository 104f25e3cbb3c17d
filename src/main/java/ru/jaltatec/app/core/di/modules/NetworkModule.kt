package ru.jaltatec.app.core.di.modules

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.jaltatec.app.core.networking.DnevnikApi
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.interceptors.AuthTokenLifecycleInterceptor
import ru.jaltatec.app.core.networking.interceptors.CrashlyticsErrorsInterceptor
import ru.jaltatec.app.core.networking.interceptors.ErrorInterceptor
import ru.jaltatec.app.core.networking.interceptors.PaymentStateInterceptor
import ru.jaltatec.app.core.networking.interceptors.XPlatformInterceptor
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepositoryImpl
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository

@Module
class NetworkModule {
    @Provides
    @Singleton
    @Named("crashlytics")
    internal fun provideCrashlyticsErrorsInterceptor(settingsRepository: SettingsRepository): Interceptor =
        CrashlyticsErrorsInterceptor(settingsRepository)

    @Provides
    @Singleton
    internal fun provideGsonBuilder(): Gson = GsonBuilder().create()

    @Provides
    @Singleton
    @Named("paymentState")
    internal fun providePaymentStateInterceptor(
        settingsRepository: SettingsRepository,
        context: Context,
        subscriptionStateProvider: ISubscriptionStateProvider,
        gson: Gson,
    ): Interceptor = PaymentStateInterceptor(settingsRepository, context, subscriptionStateProvider, gson)

    @Provides
    @Singleton
    @Named("xPlatform")
    internal fun provideXPlatformInterceptor(): Interceptor = XPlatformInterceptor()

    @Provides
    @Singleton
    @Named("error")
    fun provideErrorInterceptor(context: Context, gson: Gson): Interceptor = ErrorInterceptor(context, gson)

    @Provides
    @Singleton
    @Named("authTokenLifecycle")
    fun provideAuthTokenLifecycleInterceptor(settingsRepository: SettingsRepository): Interceptor =
        AuthTokenLifecycleInterceptor(settingsRepository)

    /** The error interceptor is innermost, so the others see the backend's own answer. */
    @Provides
    @Singleton
    internal fun provideOkHttpClient(
        @Named("crashlytics") crashlyticsErrorsInterceptor: Interceptor,
        @Named("paymentState") paymentStateInterceptor: Interceptor,
        @Named("xPlatform") xPlatformInterceptor: Interceptor,
        @Named("error") errorInterceptor: Interceptor,
        @Named("authTokenLifecycle") authTokenLifecycleInterceptor: Interceptor,
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(xPlatformInterceptor)
        .addInterceptor(errorInterceptor)
        .addInterceptor(crashlyticsErrorsInterceptor)
        .addInterceptor(authTokenLifecycleInterceptor)
        .addInterceptor(paymentStateInterceptor)
        .build()

    @Provides
    @Singleton
    internal fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(RemoteRepository.getBaseUrl())
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    @Provides
    @Singleton
    internal fun providesDnevnikApi(retrofit: Retrofit): DnevnikApi = retrofit.create(DnevnikApi::class.java)

    @Provides
    @Singleton
    fun provideAshyqRepository(api: DnevnikApi): AshyqRepository = AshyqRepositoryImpl(api)

    /** Not scoped: each screen keeps its own child and places in it. */
    @Provides
    fun providePlacesRepository(api: DnevnikApi, settingsRepository: SettingsRepository): RemotePlacesRepository =
        RemotePlacesRepository(api, settingsRepository)
}
