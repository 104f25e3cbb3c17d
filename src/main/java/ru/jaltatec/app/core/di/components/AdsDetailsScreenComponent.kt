package ru.jaltatec.app.core.di.components

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import ru.jaltatec.app.core.di.modules.AdsDetailsScreenModule
import ru.jaltatec.app.core.di.modules.NetworkModule
import ru.jaltatec.app.core.di.modules.SystemModule
import ru.jaltatec.app.ui.main.sections.post.views.PostDetailsFragment

/** The post details screen's component, kept across configuration changes: one presenter for as long as the screen lives. */
@Singleton
@Component(modules = [NetworkModule::class, SystemModule::class, AdsDetailsScreenModule::class])
interface AdsDetailsScreenComponent {
    fun inject(fragment: PostDetailsFragment)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance applicationContext: Context): AdsDetailsScreenComponent
    }
}
