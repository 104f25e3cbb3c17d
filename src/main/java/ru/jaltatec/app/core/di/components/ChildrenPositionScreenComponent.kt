package ru.jaltatec.app.core.di.components

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import ru.jaltatec.app.core.di.modules.ChildrenPositionScreenModule
import ru.jaltatec.app.core.di.modules.NetworkModule
import ru.jaltatec.app.core.di.modules.SystemModule
import ru.jaltatec.app.ui.main.sections.feed.tracker.view.ChildrenPositionFragment

/** The screen's component, kept across configuration changes: one presenter for as long as the screen lives. */
@Singleton
@Component(modules = [NetworkModule::class, SystemModule::class, ChildrenPositionScreenModule::class])
interface ChildrenPositionScreenComponent {
    fun inject(fragment: ChildrenPositionFragment)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance applicationContext: Context): ChildrenPositionScreenComponent
    }
}
