/*
 * Declares the app-wide Dagger graph built from the network, system and database modules, created
 * by the factory with the application Context. Its provision methods hand single objects to code
 * that is not itself injected. Its inject methods fill the @Inject fields of fragments,
 * activities, view holders, a service and two presenters. Because the component is @Singleton,
 * each scoped binding is made once per component instance. So the DnevnikApi and client here are
 * separate from those built by the screen components, which include the same NetworkModule.
 */
package ru.jaltatec.app.core.di.components

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import ru.jaltatec.app.core.RemoteLogIntentService
import ru.jaltatec.app.ui.main.fullScreenBanner.FullScreenBannerFragment
import ru.jaltatec.app.core.di.modules.DatabaseModule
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
import ru.jaltatec.app.ui.main.sections.feed.markDetails.view.MarkDetailsDoubleMarkViewHolder
import ru.jaltatec.app.ui.main.sections.feed.markDetails.view.MarkDetailsSingleMarkViewHolder
import ru.jaltatec.app.ui.main.sections.menu.push_check.CheckPushFragment
import ru.jaltatec.app.ui.main.sections.menu.presenters.MenuFragmentPresenter
import ru.jaltatec.app.ui.main.sections.menu.repositories.MenuLocalRepository
import ru.jaltatec.app.ui.main.sections.menu.views.MenuFragment
import ru.jaltatec.app.ui.main.rating.view.adapter.RankingPlaceViewHolder
import ru.jaltatec.app.ui.main.sections.rating.view.RatingDetailsFragment
import ru.jaltatec.app.ui.main.sections.communication.chatDetails.view.ChatDetailsActivity
import ru.jaltatec.app.ui.main.sections.communication.chats.view.ChatsFragment
import ru.jaltatec.app.ui.main.sections.communication.contacts.view.ContactsFragment
import ru.jaltatec.app.ui.main.sections.communication.participants.view.ParticipantsFragment
import ru.jaltatec.app.ui.main.sections.daybook.presenters.DayBookPresenter
import ru.jaltatec.app.ui.main.sections.daybook.views.DayBookFragment
import ru.jaltatec.app.ui.main.sections.daybook.views.LessonDetailsActivity
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.repository.RemotePlacesRepository
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.AddPlaceActivity
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.SubjectDetailsFragment
import ru.jaltatec.app.ui.main.sections.grades.subjectDetails.views.adapter.SubjectDetailsAverageMarkHolder
import ru.jaltatec.app.ui.main.sections.grades.views.FinalGradesFragment
import ru.jaltatec.app.ui.main.sections.grades.views.GradesBySubjectFragment
import ru.jaltatec.app.ui.main.sections.grades.views.GradesReportFragment
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.SubjectMarksHolder

/** The app-wide component behind DnevnikApp. */
@Singleton
@Component(modules = [NetworkModule::class, SystemModule::class, DatabaseModule::class])
interface DnevnikAppComponent {
    /**
     * These let code outside the inject list pull objects from this graph; scoped bindings come
     * back as the same instance on every call.
     */
    fun retryManager(): RetryManager
    fun settingsRepository(): SettingsRepository
    fun subscriptionStateProvider(): ISubscriptionStateProvider
    fun dnevnikApi(): DnevnikApi
    /**
     * Unscoped in NetworkModule, so each call builds a new RemotePlacesRepository.
     */
    fun placesRepository(): RemotePlacesRepository
    /**
     * Comes from DatabaseModule, kept once per component and backed by the Room chat database.
     */
    fun menuLocalRepository(): MenuLocalRepository

    fun inject(fragment: NetworkingFragment)
    fun inject(service: RemoteLogIntentService)
    fun inject(fragment: FullScreenBannerFragment)
    fun inject(fragment: AshyqStatusFragment)
    fun inject(fragment: AshyqSnilsFragment)
    fun inject(fragment: AshyqPassFragment)
    fun inject(fragment: CheckPushFragment)
    fun inject(fragment: RatingDetailsFragment)
    /**
     * View holders are injected one at a time, each call filling that holder's fields from this
     * component's instances.
     */
    fun inject(holder: RankingPlaceViewHolder)
    fun inject(holder: MarkDetailsSingleMarkViewHolder)
    fun inject(holder: MarkDetailsDoubleMarkViewHolder)
    fun inject(fragment: ChatsFragment)
    fun inject(fragment: ContactsFragment)
    fun inject(fragment: ParticipantsFragment)
    fun inject(activity: ChatDetailsActivity)
    fun inject(fragment: DayBookFragment)
    fun inject(presenter: DayBookPresenter)
    fun inject(activity: LessonDetailsActivity)
    fun inject(activity: AddPlaceActivity)
    fun inject(fragment: GradesReportFragment)
    fun inject(fragment: GradesBySubjectFragment)
    fun inject(fragment: FinalGradesFragment)
    fun inject(fragment: SubjectDetailsFragment)
    fun inject(holder: SubjectMarksHolder)
    fun inject(holder: SubjectDetailsAverageMarkHolder)
    fun inject(fragment: MenuFragment)
    fun inject(presenter: MenuFragmentPresenter)

    @Component.Factory
    interface Factory {
        // The Context bound here is what every Context parameter in the modules receives, such as
        // the error interceptor and the Room builder.
        fun create(@BindsInstance applicationContext: Context): DnevnikAppComponent
    }
}
