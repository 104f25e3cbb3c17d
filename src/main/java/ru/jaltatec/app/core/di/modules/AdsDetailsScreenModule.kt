/*
 * Supplies the post details presenter and the PostPipeline it takes. Both are @Singleton, so
 * within one component instance the presenter and any other consumer share a single pipeline. A
 * new component builds a new pipeline and presenter. The presenter's other inputs come from the
 * rest of the component's graph.
 */
package ru.jaltatec.app.core.di.modules

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.jaltatec.app.core.networking.RetryManager
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider
import ru.jaltatec.app.core.storage.SettingsRepository
import ru.jaltatec.app.ui.main.sections.post.presenters.PostDetailsPresenter
import ru.jaltatec.app.ui.main.sections.post.presenters.PostPipeline
import ru.jaltatec.app.ui.main.sections.post.repositories.PostRepository

@Module
class AdsDetailsScreenModule {
    @Provides
    @Singleton
    fun providePostPipeline(): PostPipeline = PostPipeline()

    @Provides
    @Singleton
    fun providePostDetailsPresenter(
        repository: PostRepository,
        retryManager: RetryManager,
        settingsRepository: SettingsRepository,
        postPipeline: PostPipeline,
        subscriptionStateProvider: ISubscriptionStateProvider,
    ): PostDetailsPresenter = PostDetailsPresenter(repository, retryManager, settingsRepository, postPipeline, subscriptionStateProvider)
}
