/*
 * Builds the HTTP and JSON stack and the repositories that sit on it. Two
 * RuntimeTypeAdapterFactory instances go into one Gson, which Retrofit uses to pick the subclass
 * of each feed element and recent mark from its "type" field; the error interceptor gets that same
 * Gson. Five Interceptor bindings, told apart by @Named, are chained onto one OkHttpClient, which
 * Retrofit pairs with RemoteRepository's base URL and RxJava 2 call adapters. Retrofit then
 * creates DnevnikApi and DnevnikAttachmentApi, and each repository wraps one of them. Dagger
 * caches @Singleton bindings per component instance, so every component listing this module builds
 * its own client, Gson and Retrofit.
 */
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
import ru.jaltatec.app.core.networking.DnevnikAttachmentApi
import ru.jaltatec.app.core.networking.RemoteRepository
import ru.jaltatec.app.core.networking.RuntimeTypeAdapterFactory
import ru.jaltatec.app.core.networking.interceptors.AuthTokenLifecycleInterceptor
import ru.jaltatec.app.core.networking.interceptors.CrashlyticsErrorsInterceptor
import ru.jaltatec.app.core.networking.interceptors.ErrorInterceptor
import ru.jaltatec.app.core.networking.interceptors.PaymentStateInterceptor
import ru.jaltatec.app.core.networking.interceptors.XPlatformInterceptor
import ru.jaltatec.app.core.networking.responses.FeedBannerAdsElement
import ru.jaltatec.app.core.networking.responses.FeedElement
import ru.jaltatec.app.core.networking.responses.FeedImportantWorksElement
import ru.jaltatec.app.core.networking.responses.FeedMarksElement
import ru.jaltatec.app.core.networking.responses.FeedPostElement
import ru.jaltatec.app.core.networking.responses.FeedProVersionElement
import ru.jaltatec.app.core.networking.responses.FeedRatingElement
import ru.jaltatec.app.core.networking.responses.FeedRecentMarksElement
import ru.jaltatec.app.core.networking.responses.FeedReportElement
import ru.jaltatec.app.core.networking.responses.FeedStudentRating
import ru.jaltatec.app.core.networking.responses.FeedSubTitleElement
import ru.jaltatec.app.core.networking.responses.FeedTitleElement
import ru.jaltatec.app.core.networking.responses.FeedTitleWithActionElement
import ru.jaltatec.app.core.networking.responses.FeedTopicInvitationElement
import ru.jaltatec.app.core.networking.wrappers.FeedTeacherLessonComment
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.core.views.UploadAttachmentsManager
import ru.jaltatec.app.ui.main.general.DnevnikApp
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.AttachmentRepository
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.AttachmentRepositoryImpl
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepository
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepositoryImpl
import ru.jaltatec.app.ui.main.sections.communication.contacts.repository.ContactsRemoteRepository
import ru.jaltatec.app.ui.main.sections.communication.contacts.repository.ContactsRemoteRepositoryImpl
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepository
import ru.jaltatec.app.ui.main.sections.feed.ashyq.repository.AshyqRepositoryImpl
import ru.jaltatec.app.ui.main.sections.menu.push_check.CheckPushRepository
import ru.jaltatec.app.ui.main.sections.menu.repositories.MenuRemoteRepository
import ru.jaltatec.app.ui.main.sections.menu.repositories.MenuRemoteRepositoryImpl
import ru.jaltatec.app.ui.main.sections.profile.repositories.ProfileRemoteRepository
import ru.jaltatec.app.ui.main.sections.rating.repository.RatingRemoteRepository
import ru.jaltatec.app.ui.main.sections.rating.repository.RatingRemoteRepositoryImpl
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkBigWrapper
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkSmallWrapper
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkWrapper
import ru.jaltatec.app.ui.main.sections.daybook.repositories.DayBookRepository
import ru.jaltatec.app.ui.main.sections.daybook.repositories.DayBookRepositoryImpl
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository
import ru.jaltatec.app.ui.main.sections.grades.repositories.GradesRepository
import ru.jaltatec.app.ui.main.sections.grades.repositories.GradesRepositoryImpl
import ru.jaltatec.app.ui.main.sections.grades.repositories.RemoteReportsRepository
import ru.jaltatec.app.ui.main.sections.grades.repositories.ReportsRepository
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.repository.SubjectDetailsRepository
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.repository.SubjectDetailsRepositoryImpl

@Module
class NetworkModule {
    @Provides
    @Singleton
    @Named("crashlytics")
    internal fun fabricHttpErrorsInterceptor(): Interceptor = CrashlyticsErrorsInterceptor()

    /** Feed elements by their "type" field, whose values are the FeedElement.Type names. */
    @Provides
    @Singleton
    fun provideFeedElementFactory(): RuntimeTypeAdapterFactory<FeedElement> =
        RuntimeTypeAdapterFactory.of(FeedElement::class.java, "type")
            .registerSubtype(FeedRecentMarksElement::class.java, FeedElement.Type.RecentMarks.name)
            .registerSubtype(FeedMarksElement::class.java, FeedElement.Type.Marks.name)
            .registerSubtype(FeedImportantWorksElement::class.java, FeedElement.Type.ImportantWorks.name)
            .registerSubtype(FeedReportElement::class.java, FeedElement.Type.Report.name)
            .registerSubtype(FeedTitleElement::class.java, FeedElement.Type.Title.name)
            .registerSubtype(FeedSubTitleElement::class.java, FeedElement.Type.SubTitle.name)
            .registerSubtype(FeedTitleWithActionElement::class.java, FeedElement.Type.TitleWithAction.name)
            .registerSubtype(FeedStudentRating::class.java, FeedElement.Type.StudentRating.name)
            .registerSubtype(FeedRatingElement::class.java, FeedElement.Type.Rating.name)
            .registerSubtype(FeedTeacherLessonComment::class.java, FeedElement.Type.TeacherComment.name)
            .registerSubtype(FeedTopicInvitationElement::class.java, FeedElement.Type.TopicInvitation.name)
            .registerSubtype(FeedProVersionElement::class.java, FeedElement.Type.ProVersion.name)
            .registerSubtype(FeedPostElement::class.java, FeedElement.Type.Post.name)
            .registerSubtype(FeedBannerAdsElement::class.java, FeedElement.Type.BannerAds.name)

    /** Recent marks by their "type" field: "Small" for a plain card, "Big" for one with the push offer. */
    @Provides
    @Singleton
    fun provideFeedRecentMarkTypeFactory(): RuntimeTypeAdapterFactory<FeedRecentMarkWrapper> =
        RuntimeTypeAdapterFactory.of(FeedRecentMarkWrapper::class.java, "type")
            .registerSubtype(FeedRecentMarkSmallWrapper::class.java, "Small")
            .registerSubtype(FeedRecentMarkBigWrapper::class.java, "Big")

    /**
     * Both factories go into one Gson, so wherever Gson reads a FeedElement or
     * FeedRecentMarkWrapper, the "type" field picks the class. For example, an object with type
     * "Big" comes out as FeedRecentMarkBigWrapper, and one whose type is FeedElement.Type.Post's
     * name comes out as FeedPostElement.
     */
    @Provides
    @Singleton
    internal fun provideGsonBuilder(
        feedElementFactory: RuntimeTypeAdapterFactory<FeedElement>,
        feedRecentMarkTypeFactory: RuntimeTypeAdapterFactory<FeedRecentMarkWrapper>,
    ): Gson = GsonBuilder()
        .registerTypeAdapterFactory(feedElementFactory)
        .registerTypeAdapterFactory(feedRecentMarkTypeFactory)
        .create()

    /**
     * Each interceptor is built once per component and shared by every call that goes through that
     * component's client.
     */
    @Provides
    @Singleton
    @Named("paymentState")
    internal fun paymentStateInterceptor(): Interceptor = PaymentStateInterceptor()

    @Provides
    @Singleton
    @Named("xPlatform")
    internal fun provideXPlatformInterceptor(): Interceptor = XPlatformInterceptor()

    /**
     * Gets the component's bound Context and the Gson from provideGsonBuilder, the same instance
     * Retrofit converts bodies with, so both carry the same registered type adapters.
     */
    @Provides
    @Singleton
    @Named("error")
    fun provideErrorInterceptor(context: Context, gson: Gson): Interceptor = ErrorInterceptor(context, gson)

    /**
     * Needs SettingsRepository from the graph, which makes the client, and so Retrofit and every
     * API and repository here, depend on it too.
     */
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

    /**
     * The base URL is read once, when a component first needs Retrofit, and kept after that; a
     * later change to what getBaseUrl returns only reaches components built afterwards.
     * Retrofit.Builder throws if that URL's path does not end in a slash. The converter and call
     * adapter let API methods return Gson-mapped types wrapped in RxJava 2 types such as Single.
     */
    @Provides
    @Singleton
    internal fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(RemoteRepository.getBaseUrl())
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * create returns a dynamic proxy for the interface; nothing is sent until one of its methods
     * is called and, for Rx return types, subscribed.
     */
    @Provides
    @Singleton
    internal fun providesDnevnikApi(retrofit: Retrofit): DnevnikApi = retrofit.create(DnevnikApi::class.java)

    /**
     * Like most repositories here, this wraps the component's single DnevnikApi and is itself kept
     * once per component.
     */
    @Provides
    @Singleton
    fun provideAshyqRepository(api: DnevnikApi): AshyqRepository = AshyqRepositoryImpl(api)

    /**
     * Unlike the wrappers around the bare API, this and the push-check repository also take
     * SettingsRepository.
     */
    @Provides
    @Singleton
    fun provideProfileRemoteRepository(api: DnevnikApi, settingsRepository: SettingsRepository): ProfileRemoteRepository =
        ProfileRemoteRepository(api, settingsRepository)

    @Provides
    @Singleton
    fun provideCheckPushRepository(api: DnevnikApi, settingsRepository: SettingsRepository): CheckPushRepository =
        CheckPushRepository(api, settingsRepository)

    /**
     * The menu, rating, chat and contact repositories are built the same way, each from DnevnikApi
     * alone.
     */
    @Provides
    @Singleton
    fun provideMenuRemoteRepository(api: DnevnikApi): MenuRemoteRepository = MenuRemoteRepositoryImpl(api)

    @Provides
    @Singleton
    fun provideRatingRemoteRepository(api: DnevnikApi): RatingRemoteRepository = RatingRemoteRepositoryImpl(api)

    /**
     * Made by the same Retrofit, so attachment calls share the base URL, client, interceptors and
     * Gson with DnevnikApi.
     */
    @Provides
    @Singleton
    internal fun providesDnevnikAttachmentApi(retrofit: Retrofit): DnevnikAttachmentApi =
        retrofit.create(DnevnikAttachmentApi::class.java)

    @Provides
    @Singleton
    fun provideChatsRemoteRepository(api: DnevnikApi): ChatsRemoteRepository = ChatsRemoteRepositoryImpl(api)

    @Provides
    @Singleton
    fun provideContactsRemoteRepository(api: DnevnikApi): ContactsRemoteRepository = ContactsRemoteRepositoryImpl(api)

    /**
     * Built on DnevnikAttachmentApi, not DnevnikApi.
     */
    @Provides
    @Singleton
    fun provideAttachmentRepository(api: DnevnikAttachmentApi): AttachmentRepository = AttachmentRepositoryImpl(api)

    /**
     * Takes the application from DnevnikApp.instance instead of the component's Context, reading
     * it the first time the manager is requested; being scoped, one manager serves every injection
     * in the component.
     */
    @Provides
    @Singleton
    internal fun providesAttachmentUploadManager(attachmentRepository: AttachmentRepository): UploadAttachmentsManager =
        UploadAttachmentsManager(DnevnikApp.instance, attachmentRepository)

    /**
     * Scoped, unlike the places, reports and subject-details repositories, which Dagger creates
     * anew for each place that asks for them.
     */
    @Provides
    @Singleton
    fun provideDayBookRepository(api: DnevnikApi): DayBookRepository = DayBookRepositoryImpl(api)
    /** Not scoped: each screen keeps its own child and places in it. */
    @Provides
    fun providePlacesRepository(api: DnevnikApi, settingsRepository: SettingsRepository): RemotePlacesRepository =
        RemotePlacesRepository(api, settingsRepository)

    /**
     * No scope: two fragments injected from the same component each get their own
     * RemoteReportsRepository.
     */
    @Provides
    fun provideReportsRepository(api: DnevnikApi): ReportsRepository = RemoteReportsRepository(api)

    /** One for the app: the marks it keeps are shown and flagged by the grades tab. */
    @Provides
    @Singleton
    fun provideGradesRepository(api: DnevnikApi): GradesRepository = GradesRepositoryImpl(api)

    /**
     * Also unscoped, so state held by a SubjectDetailsRepositoryImpl is not shared between
     * injection targets.
     */
    @Provides
    fun provideSubjectDetailsRepository(api: DnevnikApi): SubjectDetailsRepository = SubjectDetailsRepositoryImpl(api)

    /**
     * Scoped, so within one post-details component the presenter from AdsDetailsScreenModule and
     * any other consumer share this PostRepository; the fully qualified names only restate the
     * type.
     */
    @Provides
    @Singleton
    fun providePostRepository(api: DnevnikApi, settingsRepository: SettingsRepository):
        ru.jaltatec.app.ui.main.sections.post.repositories.PostRepository =
        ru.jaltatec.app.ui.main.sections.post.repositories.PostRepository(api, settingsRepository)
}
