/*
 * Builds the graph for MainActivity from the network, system and main-screen modules. Being
 * @Singleton, it holds one MainPresenter and one network stack per component instance, and the
 * factory's Context feeds every Context parameter.
 */
package ru.jaltatec.app.core.di.components

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import ru.jaltatec.app.core.di.modules.MainScreenModule
import ru.jaltatec.app.core.di.modules.NetworkModule
import ru.jaltatec.app.core.di.modules.SystemModule
import ru.jaltatec.app.ui.main.general.MainActivity

@Singleton
@Component(modules = [NetworkModule::class, SystemModule::class, MainScreenModule::class])
interface MainScreenComponent {
    fun inject(activity: MainActivity)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance applicationContext: Context): MainScreenComponent
    }
}
