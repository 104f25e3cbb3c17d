package ru.jaltatec.app.core.di.components

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import ru.jaltatec.app.core.di.modules.AddPlaceScreenModule
import ru.jaltatec.app.core.di.modules.NetworkModule
import ru.jaltatec.app.core.di.modules.SystemModule
import ru.jaltatec.app.ui.main.sections.feed.tracker.zones.view.AddPlaceFragment

/** The screen's component, kept across configuration changes: one presenter for as long as the screen lives. */
@Singleton
@Component(modules = [NetworkModule::class, SystemModule::class, AddPlaceScreenModule::class])
interface AddPlaceScreenComponent {
    fun inject(fragment: AddPlaceFragment)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance applicationContext: Context): AddPlaceScreenComponent
    }
}
