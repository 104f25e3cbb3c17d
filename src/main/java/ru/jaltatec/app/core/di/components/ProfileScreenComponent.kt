/*
 * Builds the profile screen's graph and injects ProfileFragment. The factory binds the Context the
 * modules need, and @Singleton bindings, including NetworkModule's, are made once for each
 * instance of this component.
 */
package ru.jaltatec.app.core.di.components

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import ru.jaltatec.app.core.di.modules.NetworkModule
import ru.jaltatec.app.core.di.modules.ProfileScreenModule
import ru.jaltatec.app.core.di.modules.SystemModule
import ru.jaltatec.app.ui.main.sections.profile.views.ProfileFragment

@Singleton
@Component(modules = [NetworkModule::class, SystemModule::class, ProfileScreenModule::class])
interface ProfileScreenComponent {
    fun inject(fragment: ProfileFragment)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance applicationContext: Context): ProfileScreenComponent
    }
}
